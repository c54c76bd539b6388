/*
 * Scales bitmaps to a shared target width, 384 pixels unless setTargetWidth() changes it, keeping
 * the aspect ratio with filtering on.
 */
package com.lanlavo.sdk.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLES10;

@SuppressLint("NewApi")
public class BitmapScaler {
    public static int targetWidth = 384;

    static {
        int maxWidth[] = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxWidth, 0);
        Math.max(maxWidth[0], 4096);
    }

    public static void setTargetWidth(int width) {
        targetWidth = width;
    }

    public static int getTargetWidth() {
        return targetWidth;
    }

    public static Bitmap scaleToWidth(Bitmap src, int width) {
        // Integer math multiplies before dividing: 1000x500 scaled to width 384 gives 500 * 384 /
        // 1000 = 192.
        int newHeight = src.getHeight() * width / src.getWidth();
        return Bitmap.createScaledBitmap(src, width, newHeight, true);
    }

    public static Bitmap scaleToTargetWidth(Bitmap src) {
        // Returns the same instance when no scaling is needed.
        if (src.getWidth() != targetWidth) {
            int newHeight = src.getHeight() * targetWidth / src.getWidth();
            return Bitmap.createScaledBitmap(src, targetWidth, newHeight, true);
        } else {
            return src;
        }
    }
}
