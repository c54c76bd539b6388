package com.lanlavo.algorithm.utils;

import com.lanlavo.algorithm.comm.Image;

public class ImgColor {
    static {
        System.loadLibrary("img_proc_core");
    }

    /**
     * Contrast, lightness and gamma adjustment, and the removal of colours that decolor names
     * (ImageUtilV1.DeColor) at the given level.
     */
    public static byte[] imgAdjust(byte[] buf, Image img, int contrast, int lightness, int gamma, int decolor, int level) {
        return imgColorAdjust(img, buf, contrast, lightness, gamma, decolor, level);
    }

    public static byte[] color(byte[] buf, Image img) {
        return imgColor(img, buf);
    }

    private static native byte[] imgColorAdjust(Image img, byte[] buf, int contrast, int lightness, int gamma, int decolor, int level);

    private static native byte[] imgColor(Image img, byte[] buf);
}
