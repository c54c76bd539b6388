/*
 * Wraps raw image bytes with width, height and channel count, and turns those bytes into Android
 * bitmaps. Bytes already in ARGB_8888 layout are copied straight into a bitmap. Packed 3-byte RGB
 * is first turned into opaque int colours by convertByteToColor, which uses convertByteToInt for
 * unsigned byte values, and is then built into an RGB_565 bitmap.
 */
package com.lanlavo.algorithm.m;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class ImgStructModel implements Serializable {
    private byte[] pData; //图像数据
    private int iWidth; //图像宽度
    private int iHeight; //图像高度
    private int iChannels; //图像通道数

    //图片转换，字节数组转换成Bitmap
    public static Bitmap getPixelBitmap(ImgStructModel imgStructModel) {
        if (imgStructModel.getpData() == null) {
            return null;
        }

        ByteBuffer buf = ByteBuffer.wrap(imgStructModel.getpData());
        Bitmap bm = Bitmap.createBitmap(imgStructModel.getiWidth(), imgStructModel.getiHeight(), Bitmap.Config.ARGB_8888);
        // pData must hold at least width*height*4 bytes, or copyPixelsFromBuffer throws.
        bm.copyPixelsFromBuffer(buf);
        buf.clear();
        return bm;
    }

    //图片转换，RGB字节数组转换成Bitmap
    public static Bitmap getPixelBitmap2(ImgStructModel imgStructModel) {

        // Unlike getPixelBitmap, a null pData here throws inside convertByteToColor instead of
        // giving null.
        return rgb2Bitmap(imgStructModel.pData, imgStructModel.iWidth, imgStructModel.iHeight);
    }

    //将像素数据写入临时Bitmap，pData仍为同一数组
    public static void convertToPixelByte(ImgStructModel imgStructModel) {

        // There is no null check here, so a null pData throws.
        ByteBuffer buf = ByteBuffer.wrap(imgStructModel.getpData());
        Bitmap bm = Bitmap.createBitmap(imgStructModel.getiWidth(), imgStructModel.getiHeight(), Bitmap.Config.ARGB_8888);
        bm.copyPixelsFromBuffer(buf);
        imgStructModel.setpData(buf.array());
        buf.clear();
    }

    /**
     * 指定宽在于指定行数后换行。
     * RGB 转换图片
     *
     * @param bytes RGB 字节数组
     * @param w     宽
     * @param h     高
     */
    public static Bitmap rgb2Bitmap(byte[] bytes, int w, int h) {

        int[] colors = convertByteToColor(bytes);    //取RGB值转换为int数组
        if (colors == null) {
            return null;
        }

        // The stride equals w, so colours are read row by row, and w*h must not exceed the colour
        // count. RGB_565 drops the alpha. Example: 6 bytes with w=2 and h=1 give two pixels.
        return Bitmap.createBitmap(colors, 0, w, w, h,
                Bitmap.Config.RGB_565);
    }

    /**
     * 将byte转换为一个整数，处理了负数
     */
    public static int convertByteToInt(byte b) {

        int value = 0;

        // Masking after the shift discards the sign bits, so each nibble is 0 to 15 and the sum is
        // the unsigned value, the same as b & 0xFF. Example: (byte)0xF0 is -16, its high nibble is
        // 15 and its low nibble 0, giving 240.
        int high = (b >> 4) & 0x0f;

        value = high * 16;

        int low = b & 0x0f;
        value += low;

        return value;

    }

    /**
     * 将RGB byte数组转换为int数组
     */
    public static int[] convertByteToColor(byte[] data) {
        int size = data.length;

        if (size == 0)
            return null;

        int arg = 0;
        // A length not divisible by 3 leaves one or two bytes over, and these get one extra slot.
        // Example: 7 bytes give 7/3 + 1 = 3 colours. Empty input returns null, and a null array
        // throws.
        if (size % 3 != 0) {
            arg = 1;
        }

        // 每三位byte数据共同描述的是1个rgb值
        int[] color = new int[size / 3 + arg];

        int red, green, blue;
        int colorLen = color.length;
        if (arg == 0) {
            for (int i = 0; i < colorLen; ++i) {
                // rgb， 红、绿、蓝三色的亮度（0 - 255）
                red = convertByteToInt(data[i * 3]);
                green = convertByteToInt(data[i * 3 + 1]);
                blue = convertByteToInt(data[i * 3 + 2]);

                // Packs the colour as 0xAARRGGBB with full alpha. For example, red 255, green 0
                // and blue 16 give 0xFFFF0010.
                color[i] = (red << 16) | (green << 8) | blue | 0xFF000000;
            }
        } else { //还有剩余没有取完
            for (int i = 0; i < colorLen - 1; ++i) {
                // rgb， 红、绿、蓝三色的亮度（0 - 255）
                red = convertByteToInt(data[i * 3]);
                green = convertByteToInt(data[i * 3 + 1]);
                blue = convertByteToInt(data[i * 3 + 2]);

                color[i] = (red << 16) | (green << 8) | blue | 0xFF000000;
            }

            // The extra slot becomes opaque black, and the leftover bytes are never read.
            color[colorLen - 1] = 0xFF000000;
        }

        return color;
    }

    public byte[] getpData() {
        return pData;
    }

    public void setpData(byte[] pData) {
        this.pData = pData;
    }

    public int getiWidth() {
        return iWidth;
    }

    public void setiWidth(int iWidth) {
        this.iWidth = iWidth;
    }

    public int getiHeight() {
        return iHeight;
    }

    public void setiHeight(int iHeight) {
        this.iHeight = iHeight;
    }

    public int getiChannels() {
        return iChannels;
    }

    public void setiChannels(int iChannels) {
        this.iChannels = iChannels;
    }

    @Override
    public String toString() {
        return "ImgStructModel{" +
                "pData=" + (pData == null ? "0" : String.valueOf(pData.length)) + ", iWidth=" + iWidth +
                ", iHeight=" + iHeight + ", iChannels=" + iChannels +
                '}';
    }
}
