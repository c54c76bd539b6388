package com.lanlavo.algorithm.utils;

import android.graphics.Bitmap;

import com.lanlavo.algorithm.comm.Image;
import com.lanlavo.algorithm.m.ImgStructModel;
import com.lanlavo.algorithm.m.MmFilter_Para;

public class ImgFilter {

    static{
        // Same library as ImgDither and ImgUtil; repeat loads in one class loader have no further
        // effect, so the order these classes initialise in does not matter.
        System.loadLibrary("img_proc_core");
    }

    //--------------------------------opencv------------------------------------
    public static byte[] filter(byte[] buf, Image img, int type, int param){
        // type and param go through unchanged with no range check on the Java side.
        return imgFilter(img, buf, type, param);
    }

    private static native byte[] imgFilter(Image img, byte[] buf, int type, int param);

    /**
     *卡通画
    */
    public native static byte[] getPicKaTong(Image img, byte[] imgBuff);


    /**
     *线稿
     */
    public native static byte[] getPicLineDraft(Image img, byte[] imgBuff);

    /**
     * @param img
     * @param imgBuff
     * @param mm_type 美摸类型（美白 磨皮  祛痘）
     * @param mm_param
     * @return
     */
    public native static byte[] getPicMMFilter2(Image img, byte[] imgBuff, int mm_type, MmFilter_Para mm_param);

    //美摸优化（磨皮，美白，祛痘.i.e.）
    public native static ImgStructModel getPicMMFilter(Image img, int mm_type, MmFilter_Para mm_param);

    /**
     * Plain pass-through to getPicMMFilter with identical arguments.
     */
    public static ImgStructModel getPicMMFilterTest(Image img, int mm_type, MmFilter_Para mm_param){
        return getPicMMFilter(img, mm_type,mm_param);
    }

    /**
     * @param src_img ,item_type
     * @return
     * 扫描滤镜（黑白,灰度,原图等）
     */
    public native static  ImgStructModel getScanFilterImg(Image src_img, int item_type);


    /**
     * @param img
     * @return
     * 文字方向判断
     */
    public native static int setTextDirection(Image img);

    /**
     * @param img
     * @param item_type
     * @return
     *
     * 是否文字以及文字二值化
     */
    public native static ImgStructModel setTextBinaryFilter(Image img, int item_type);

    /**
     * @param src_img
     * @param level
     * @param contrast
     * @param brightness
     * @return
     * 扫描滤镜的调整（对比度，亮度等）
     */
    public native static ImgStructModel setScanImgAdjust(Image src_img,  int level, int contrast, int brightness);




    /**
     * These Bitmap variants take and return an Android Bitmap directly instead of an Image plus
     * buffer.
     */
    public static native Bitmap getScanFilterImg2(Bitmap src_img, int item_type);

    public static native Bitmap getScanFilterImg3(Bitmap src_img, int parm);



}
