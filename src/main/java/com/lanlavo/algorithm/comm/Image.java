/*
 * Holds an image's size, colour-mode code and raw pixel bytes.
 */
package com.lanlavo.algorithm.comm;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Image {
    public int width;// 图像的宽度
    public int height;// 图像的高度
    public byte[] imgBytes;// 图形字节流
    int type;// 色彩模式
    private int byteCount;// 图形大小，记录imgBytes的大小

    public Image() {
        super();
    }

    /**
     * Returns null for a null or recycled bitmap. Otherwise it copies the pixels in the bitmap's
     * own layout, sized by getByteCount, and sets type to 0.
     */
    public static Image newInstance(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {

            Image imgModel = new Image();
            imgModel.width = bitmap.getWidth();
            imgModel.height = bitmap.getHeight();
            imgModel.type = 0;
            ByteBuffer buf = ByteBuffer.allocate(imgModel.byteCount = bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buf);
            imgModel.imgBytes = buf.array();
            // clear only resets the buffer position, so the array kept in imgBytes still holds the
            // pixels.
            buf.clear();
            return imgModel;
        } else {
            return null;
        }
    }

}
