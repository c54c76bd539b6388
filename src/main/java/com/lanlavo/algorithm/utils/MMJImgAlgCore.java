package com.lanlavo.algorithm.utils;

import android.graphics.Bitmap;

import com.lanlavo.algorithm.m.MMJImgAlgModel;

public class MMJImgAlgCore {
    static {
        // A different library from the img_proc_core classes; every native method in this class
        // binds only to this one.
        System.loadLibrary("mmj_img_alg_core");
    }

    /**
     * brightness is passed straight into the native brightness parameter, which its declaration
     * documents as -100 to 100, with level 0 to 2.
     */
    public static int printerImgBin(MMJImgAlgModel m, int[][] coor, int level, int brightness) {
        return MMJPrinterImgBin(m, coor, level, brightness);
    }

    // 0:原图 1:卡通画 2:黑白滤镜 3:线稿
    public static byte[] printerImgBinData(MMJImgAlgModel m, int[][] coor, int level, int brightness, int effectType) {
        return MMJ_PrinterImgBinData(m, coor, level, brightness, effectType);
    }

    // 0:bin_gray 1:bin_rgb 空:其他
    public static byte[] getImgBinData(MMJImgAlgModel m, int flag) {
        return MMJ_GetImgBinData(m, flag);
    }

    // 圆捕 的吸边算法
    public static int[][] getSuctionSidePointByLsd(MMJImgAlgModel m) {
        return MMJGetSuctionSidePointByLsd(m);
    }

    // EnhancedAutoEdge 的吸边算法、透视变换
    public static int getPerspectiveImg(MMJImgAlgModel m, int[][] p) {
        return MMJGetPerspectiveImg(m, p);
    }

    /**
     * Same arguments as getPerspectiveImg, but bound to the separate native entry
     * MMJGetPerspectiveImg2.
     */
    public static int getPerspectiveImg2(MMJImgAlgModel m, int[][] p) {
        return MMJGetPerspectiveImg2(m, p);
    }

    // 文本截取算法
    public static int getFitHeightImgForTextImg(MMJImgAlgModel m, int cutHeight) {
        return MMJ_GetFitHeightImgForTextImg(m, cutHeight);
    }

    /**
     * Bound to MMJ_GetfitHeightForTextImg, which is spelled with a lower-case f. JNI resolves
     * native methods by exact name, so renaming any declaration here also requires the matching
     * native symbol to change.
     */
    public static int[] getFitHeightForPoints(MMJImgAlgModel m, int cutHeight) {
        return MMJ_GetfitHeightForTextImg(m, cutHeight);
    }

    public static int[] getMaxCutHeightForTextImg(MMJImgAlgModel m) {
        return MMJ_GetMaxCutHeightForTextImg(m);
    }

    /************************** 文件扫描 *************************/
    // 文件扫描 滤镜处理
    public static int getScanFilterImg(MMJImgAlgModel m, int type) {
        return MMJ_GetScanFilterImg(m, type);
    }

    // 扫描图像调整
    public static int setScanImgAdjust(MMJImgAlgModel m, int contrast, int brightness, int hight) {
        // Argument order is contrast, brightness, hight, and it must stay aligned with the native
        // declaration.
        return MMJ_SetScanImgAdjust(m, contrast, brightness, hight);
    }

    /************************** 文本调整 *************************/
    // 初始化文本调整
    // 返回值: 0:不适合打印 1:竖式适合打印 2:横式适合打印
    public static int isToPrintByFont(MMJImgAlgModel m, int flag) {

        int orientation = 0;
        int pixel;

        // Keep this table in step with ImgUtil.isSuitableForPrint, which maps the same flags.
        // Unlisted flags fall to orientation 0 with 384.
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
            default:
                pixel = 384;
                break;
        }

        // orientation is only ever 0 or 1, and pixel is only 384, 576 or 1248.
        return MMJ_IsToPrintByFont(m, orientation, pixel);
    }

    // 文本调整，返回图像为1bit位深度
    /*
    @param m 图像数据
    @param font 字体大小
    @param level 滤镜等级，0-2
    */
    public static int textAdjust(MMJImgAlgModel m, int font, int level) {
        return MMJ_TextAdjust(m, font, level);
    }

    /************************** 图像滤镜 *************************/
    /* 灰度滤镜，返回8bit位深度
    @param m 图像数据
    @param level 滤镜等级，0-255

    1 ) 增暗 改变参数值VALUE 在0到-255间（越趋近-255则图像越黑），此过程不改
    变对比度。
    2 ) 增亮 改变参数值VALUE 在0到255间（越趋近255则图像越白），此过程不改
    变对比度。
    为返回8bit灰度图像
    */
    public static int imgGrayFilter(MMJImgAlgModel m, int level) {
        return MMJ_ImgGrayFilter(m, level);
    }

    /* 特效滤镜，返回8bit彩色图像
    @param m 图像数据
    @param level 滤镜等级，0-9
    特效滤镜 0：自动增强；1：美白；2：反色 3：去色 4：复古 5：轮廓素描 6：利普曼素描
    7：极简 8：复古2 9：对比度
    */
    public static int imgSpecialEffectsFilter(MMJImgAlgModel m, int level) {
        return MMJ_ImgSpecialEffectsFilter(m, level);
    }

    /* 文本滤镜，返回1bit位深度
    @param m 图像数据
    @param level 滤镜等级，0-2
    文本滤镜 0：阴影校正；1：去背景；2：背景填充 20
    */
    public static int imgTextFilter(MMJImgAlgModel m, int level) {
        return MMJ_ImgTextFilter(m, level);
    }

    /* 阈值分割
    @param m 图像数据
    @param thresh 亮度，0-5
    @param corrode_count 腐蚀次数, 0-5
    @param model 二值化方法
    */
    public static int threshold(MMJImgAlgModel m, int thresh, int corrode_count, int model) {
        // Neither the 0-5 ranges nor model are checked on the Java side; values pass through
        // unchanged.
        return MMJ_Threshold(m, thresh, corrode_count, model);
    }

    /**
     * Takes only a threshold, with no erosion count or method, unlike threshold above.
     */
    public static int textBinary(MMJImgAlgModel m, int thresh) {
        return MMJ_TextBinary(m, thresh);
    }

    // 打印机图像二值化算法
    // level 梯度:0-2, brightness 亮度:-100-100
    private static native int MMJPrinterImgBin(MMJImgAlgModel m, int[][] p, int level, int brightness);

    // 打印机图像二值化算法，根据效果展示bin数据
    private static native byte[] MMJ_PrinterImgBinData(MMJImgAlgModel m, int[][] coor, int level, int brightness, int effectType);

    // 0:bin_gray 1:bin_rgb 空:其他
    private static native byte[] MMJ_GetImgBinData(MMJImgAlgModel m, int flag);

    // 圆捕 的吸边算法
    private static native int[][] MMJGetSuctionSidePointByLsd(MMJImgAlgModel m);

    // EnhancedAutoEdge 的吸边算法、透视变换
    private static native int MMJGetPerspectiveImg(MMJImgAlgModel m, int[][] p);
    private static native int MMJGetPerspectiveImg2(MMJImgAlgModel m, int[][] p);

    // 文件扫描
    private static native int MMJ_GetScanFilterImg(MMJImgAlgModel m, int type);
    private static native int MMJ_SetScanImgAdjust(MMJImgAlgModel m, int contrast, int brightness, int hight);

    // 文本调整
    private static native int MMJ_IsToPrintByFont(MMJImgAlgModel m, int orientation, int pixel);
    private static native int MMJ_TextAdjust(MMJImgAlgModel m, int font, int level);

    // 图像滤镜
    private static native int MMJ_ImgGrayFilter(MMJImgAlgModel m, int level);
    private static native int MMJ_ImgSpecialEffectsFilter(MMJImgAlgModel m, int level);
    private static native int MMJ_ImgTextFilter(MMJImgAlgModel m, int level);
    private static native int MMJ_Threshold(MMJImgAlgModel m, int thresh, int corrode_count, int model);
    private static native int MMJ_TextBinary(MMJImgAlgModel m, int thresh);

    // 文本截取算法
    private static native int MMJ_GetFitHeightImgForTextImg(MMJImgAlgModel m, int cutHeight);
    private static native int[] MMJ_GetfitHeightForTextImg(MMJImgAlgModel m, int cutHeight);
    private static native int[] MMJ_GetMaxCutHeightForTextImg(MMJImgAlgModel m);
    private static native int testBitmap(Bitmap m);
}
