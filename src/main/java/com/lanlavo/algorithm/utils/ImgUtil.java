/*
 * Java entry points to native thresholding and print-suitability checks in img_proc_core. The
 * public threshold fixes the maximum value at 255. isSuitableForPrint maps a one-letter printer
 * flag to an orientation and a pixel width before calling the native check.
 */
package com.lanlavo.algorithm.utils;

import com.lanlavo.algorithm.comm.Image;

public class ImgUtil {

    static {
        System.loadLibrary("img_proc_core");
    }

    public static final int THRESH_BINARY = 1;
    public static final int THRESH_BINARY_INV = 2;
    public static final int THRESH_OTSU = 4;

    /**
     OpenCV
     文本阈值化
     @param buf 图像缓存
     @param img 图像参数
     @param thresh 灰度值
     */
    public static byte[] threshold(Image img, byte[] buf, int thresh, int mode){
        // 255 is the top of the 8-bit range.
        return threshold(img, buf, thresh, 255, mode);
    }

    private static native byte[] threshold(Image img, byte[] buf, int thresh,
                                           int maxValue, int mode);

    private static native int textSuitablePrint(Image img, byte[] buf, int flag, int width);

    // 判断是否适合文本打印
    public static int isSuitableForPrint(byte[] buf, Image img, int flag){

        int orientation = 0;
        int pixel;

        // Flag values are compared with char codes, so callers pass a letter such as 'R'.
        switch (flag){
            case 'Q':
                orientation = 0;
                pixel = 384;
                break;
            case 'R':
                orientation = 1;
                pixel = 576;
                break;
            case 'D':
                orientation = 1;
                pixel = 1248;
                break;
            case 'U':
                orientation = 0;
                pixel = 384;
                break;
            // Unrecognized flags get orientation 0 and width 384, the same as 'Q' and 'U'.
            default:
                pixel = 384;
                break;
        }

        return textSuitablePrint(img, buf, orientation, pixel);
    }
}
