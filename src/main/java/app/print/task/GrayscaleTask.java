/*
 * Prepares a bitmap as a grey image through ImageUtilV1.convertToGrayBmp, on PrintTask's worker
 * thread.
 */
package app.print.task;

import android.content.Context;
import android.graphics.Bitmap;

import NorneZo.utils.ImageUtilV1;

public class GrayscaleTask extends PrintTask {

    public GrayscaleTask(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    protected Object doInBackground() {
        return ImageUtilV1.convertToGrayBmp(bitmap);
    }
}
