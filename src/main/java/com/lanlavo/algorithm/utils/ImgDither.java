/*
 * Static wrappers over the native img_proc_core library, which the static initializer loads before
 * any native method can run. Most public methods forward an Image and a byte buffer to a private
 * native counterpart, sometimes adjusting arguments first: process derives a point count from the
 * coordinate array, and imgSides2 and perspective attach the buffer to an Image's imgBytes. The
 * text-slicing methods return one ImgStructModel per cut piece.
 */
package com.lanlavo.algorithm.utils;

import com.lanlavo.algorithm.comm.Image;
import com.lanlavo.algorithm.m.ImgStructModel;

@Deprecated
public class ImgDither {

    static{
        // Runs once when the class initializes; if the library cannot be found, initialization
        // fails with UnsatisfiedLinkError and no method here is usable.
        System.loadLibrary("img_proc_core");
    }

    @Deprecated
    public static byte[] process(byte[] buf, Image img){
        // With null coordinates, process passes a point count of 0.
        return process(buf, img, null);
    }

    public static byte[] process(byte[] buf, Image img, int[][] coor){

        int n = 0;
        // n is the number of coordinate rows, e.g. four corner points give 4; a null array yields
        // 0, so the native side gets a count it can trust alongside the array.
        if(coor != null)
            n = coor.length;

        return imgProc(img, buf, coor, n);
    }

    // 文本二值化，无锐化，无增强
    public static byte[] text(byte[] buf, Image img){
        return textBinary(img,buf);
    }

    /**
     用于圆点提吸的吸边算法
     */
    public static int[][] imgSides(byte[] buf, Image img){
        return imgSuctionSides(img, buf);
    }

    /*
        用于LSD的吸边算法
     */
    public static int[][] imgSides2(byte[] buf, Image img){

        // The native call takes only the Image, so the pixels must travel in imgBytes; this
        // overwrites whatever the caller's Image held before.
        img.imgBytes = buf;
        return imgSuctionSides2(img);
    }

    /*
        透视变换算法，User Preview Interface
     */
    public static Image perspective(byte[] buf, Image img, int[][] coor) {

        Image img1 = imgPerspective(img, buf, coor);
        // The caller's input buffer replaces the bytes on the Image returned by the native call.
        img1.imgBytes = buf;
        return img1;
    }

    /*
        透视变换算法2
     */
    public static ImgStructModel perspective2(Image img, int[][] coor) {
        return imgPerspective2(img, coor);
    }

    /**
     * 文本截取算法
     * @param img  需要截取的图像资源
     * @param cutHeight 需要截取的高
     * @return 返回所有截图结构体
     */
    public static ImgStructModel[] getFitHeightImgForTextImg(Image img,int cutHeight){
        return GetFitHeightImgForTextImg(img,cutHeight);
    }

    /**
     * 文本截取算法
     * @param img  需要截取的图像资源
     * @param cutHeight 需要截取的宽
     * @return 返回所有截图结构体
     */
    public static ImgStructModel[] getFitWidthImgForTextImg(Image img,int cutHeight){
        // The value named cutHeight is forwarded as the native cutWidth parameter.
        return GetFitWidthImgForTextImg(img,cutHeight);
    }


    //--------------------------------opencv------------------------------------
    private static native byte[] textBinary(Image img, byte[] buf);

    private static native byte[] imgProcess(Image img, byte[] buf);

    private static native byte[] imgProc(Image img, byte[] buf, int[][] coor, int n);

    @Deprecated
    private static native int[][] imgSuctionSides(Image img, byte[] buf);

    private static native int[][] imgSuctionSides2(Image img);

    @Deprecated
    private static native Image imgPerspective(Image img, byte[] buf, int[][] coor);

    private static native ImgStructModel imgPerspective2(Image img, int[][] coor);

    private static native ImgStructModel[] GetFitHeightImgForTextImg(Image img, int cutHeight);

    private static native ImgStructModel[] GetFitWidthImgForTextImg(Image img,int cutWidth);

    //获取素描
    public native static byte[] getVariMarkData(Image img, float light);

    //test
    public native static ImgStructModel testNativeBitmap(Image img,float light);

}
