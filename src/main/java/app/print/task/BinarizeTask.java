/*
 * Prepares a bitmap as a binary image through ImageUtilV1.convertToBinary with 0f, on PrintTask's
 * worker thread.
 */
package app.print.task;

import android.content.Context;
import android.graphics.Bitmap;

import NorneZo.utils.ImageUtilV1;

public class BinarizeTask extends PrintTask {

    public BinarizeTask(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    protected Object doInBackground() {
        return ImageUtilV1.convertToBinary(bitmap, 0f);
    }
}
