/*
 * Static helpers that pass Android bitmaps to image-processing routines from the lanlavo algorithm
 * library, and also convert, rotate, scale, capture and save bitmaps. Most processing methods
 * first bring the input to ARGB_8888 with checkBitmap8888 and read its pixels into a byte array
 * with bmpToPixelsBuffer. They then describe the image with Comm.initImgModel or Image.newInstance
 * and call ImgDither, ImgFilter, ImgColor or ImgUtil. Finally they either copy the returned bytes
 * back with copyPixelsFromBuffer or build a bitmap from a returned ImgStructModel. Several of them
 * write into the bitmap they were given, so the caller's input changes whenever it was already
 * ARGB_8888. The save methods only print or log I/O failures; saveImageToGallery is the one that
 * reports failure, by returning null.
 */
package NorneZo.utils;

import com.lanlavo.sdk.util.BitmapScaler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.lanlavo.algorithm.comm.Comm;
import com.lanlavo.algorithm.comm.Image;
import com.lanlavo.algorithm.m.ImgStructModel;
import com.lanlavo.algorithm.m.MmFilter_Para;
import com.lanlavo.algorithm.utils.ImgColor;
import com.lanlavo.algorithm.utils.ImgDither;
import com.lanlavo.algorithm.utils.ImgFilter;
import com.lanlavo.algorithm.utils.ImgUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片工具类v1
 */
@Deprecated
public class ImageUtilV1 {

    /**
     * Used twice: getPicLineDraft scales its working copy to this width, and zoomImage(Bitmap,
     * double) divides by it, so a dpi of 1080 keeps the original width.
     */
    private static final int MAX_IMAGE_WIDTH = 1080;      // 最大的图片宽度

    /**
     * Format tags passed as the third argument of Comm.initImgModel. Most methods here pass
     * CV_RGB, crop passes CV_ARGB and isTextSuitablePrint passes CV_BIN, while the bytes always
     * come from bmpToPixelsBuffer at 4 bytes per pixel.
     */
    public interface ImgType {

        int CV_RGB = 0;
        int CV_RGB565 = 1;
        int CV_BGR565 = 2;
        int CV_GRAY = 3;            // 灰度
        int CV_BIN = 4;             // 单色
        int CV_ARGB = 5;
        int CV_RGBA = 6;
        int CV_BGR = 7;
        int CV_BGRA = 8;
        int CV_ABGR = 9;
        int CV_CMY = 10;
    }

    /**
     * 颜色排除
     */
    public class DeColor {
        /**
         * The three values are distinct powers of two, so each occupies its own bit of an int.
         */
        public static final int DE_RED = 1;
        public static final int DE_BLUE = 2;
        public static final int DE_COLOR = 4;
    }

    /**
     * 转换到灰色位图
     *
     * @param bmp
     * @return
     */
    public static Bitmap convertToGrayBmp(Bitmap bmp) {

        // An input that is already ARGB_8888 comes back as the same object, so the processed bytes
        // land in the caller's bitmap; copyPixelsFromBuffer throws IllegalStateException if that
        // bitmap is immutable.
        bmp = checkBitmap8888(bmp); // 检测

        byte[] rgb = bmpToPixelsBuffer(bmp);

        Image imgModel = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);

        // The returned array replaces rgb; copyPixelsFromBuffer below needs it to hold at least
        // width × height × 4 bytes or it throws.
        rgb = ImgDither.process(rgb, imgModel);

        ByteBuffer buffer = ByteBuffer.wrap(rgb);
        bmp.copyPixelsFromBuffer(buffer);

        // clear only resets the buffer's position and limit; the pixels are already in bmp and the
        // wrapped array is unchanged.
        buffer.clear();
        return bmp;
    }

    /**
     * 检测位图
     *
     * @param bmp
     * @return
     */
    private static Bitmap checkBitmap8888(Bitmap bmp) {

        // Bitmap.copy returns a new mutable ARGB_8888 bitmap and leaves the original as it was; an
        // ARGB_8888 input is returned as is, whether mutable or not.
        if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            Log.d("LanlavoJNI", "copy ARGB_8888");
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        }

        return bmp;
    }


    /**
     * 转换到灰色位图(支持掩码)
     *
     * @param bmp
     * @param region
     * @return
     */
    public static Bitmap convertToGrayBmp(Bitmap bmp, int[][] region) {

        // Same flow as convertToGrayBmp(Bitmap), except that region is passed on to
        // ImgDither.process as the mask; its layout is defined there.
        bmp = checkBitmap8888(bmp); // 检测

        byte[] rgb = bmpToPixelsBuffer(bmp);

        Image imgModel = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);

        rgb = ImgDither.process(rgb, imgModel, region);

        ByteBuffer buffer = ByteBuffer.wrap(rgb);
        bmp.copyPixelsFromBuffer(buffer);

        buffer.clear();
        return bmp;
    }

    /**
     * 测试原生Bitmap
     *
     * @param bmp
     * @param erate
     * @return
     */
    public static Bitmap testNativeBitmap(Bitmap bmp, float erate) {
        // Returns null when ImgDither.testNativeBitmap yields no model; otherwise returns a new
        // bitmap built from the model's pixels.
        Image img = Image.newInstance(checkBitmap8888(bmp));
        ImgStructModel imgModel = ImgDither.testNativeBitmap(img, erate);

        if (imgModel == null) {
            return null;
        }

        return ImgStructModel.getPixelBitmap(imgModel);
    }

    /**
     * 获取水印数据
     *
     * @param bmp
     * @param erate
     * @return
     */
    public static byte[] getVariMarkData(Bitmap bmp, float erate) {

        // The bytes are whatever ImgDither.getVariMarkData returns for the ARGB_8888 form of bmp;
        // nothing is written back to a bitmap here.
        Image img = Image.newInstance(checkBitmap8888(bmp));
        return ImgDither.getVariMarkData(img, erate);
    }

    /**
     * 文字二值化
     *
     * @param bmp
     * @param erate
     * @return
     */
    public static Bitmap convertToBinary(Bitmap bmp, float erate) {

        // erate is not passed on; only the pixel buffer and the format model reach ImgDither.text.
        bmp = checkBitmap8888(bmp);             // 检测

        byte[] rgb = bmpToPixelsBuffer(bmp);
        Image imgModel = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);

        rgb = ImgDither.text(rgb, imgModel);        // 文字二值化

        ByteBuffer buffer = ByteBuffer.wrap(rgb);
        bmp.copyPixelsFromBuffer(buffer);

        buffer.clear();
        return bmp;
    }

    /**
     * 获取符合条件的文字
     *
     * @param bmp
     * @param min
     * @return
     */
    public static Bitmap getFitHeightImgForTextImgTest(Bitmap bmp, int min) {

        Image img = Image.newInstance(checkBitmap8888(bmp));

        // Every model is logged and then the first is converted, so an empty result array makes
        // imgModels[0] throw ArrayIndexOutOfBoundsException.
        ImgStructModel[] imgModels = ImgDither.getFitHeightImgForTextImg(img, min);
        for (int i = 0; i < imgModels.length; i++) {
            ImgStructModel imgModel = imgModels[i];
            Log.d(i + " hemingway ", imgModel.toString());
        }

        return ImgStructModel.getPixelBitmap(imgModels[0]);        // 返回第一张图片
    }

    /**
     * Returns all models from ImgDither.getFitHeightImgForTextImg without logging, leaving the
     * choice to the caller.
     */
    public static ImgStructModel[] getFitHeightImgForTextImgs(Bitmap bmp, int min) {

        Image img = Image.newInstance(checkBitmap8888(bmp));

        return ImgDither.getFitHeightImgForTextImg(img, min);
    }


    /**
     * 获取符合条件的文字
     *
     * @param bmp
     * @param target
     * @return
     */
    public static Bitmap getFitWidthImgForTextImgTest(Bitmap bmp, int target) {

        Image img = Image.newInstance(checkBitmap8888(bmp));

        // Same as the height variant: all models are logged, the first is returned, and an empty
        // array throws at imgModels[0].
        ImgStructModel[] imgModels = ImgDither.getFitWidthImgForTextImg(img, target);
        for (int i = 0; i < imgModels.length; i++) {
            ImgStructModel imgModel = imgModels[i];
            Log.d(i + " hemingway ", imgModel.toString());
        }

        return ImgStructModel.getPixelBitmap(imgModels[0]);        // 返回第一张图片
    }

    /**
     * Returns all width-fitted models, while the Test variant keeps only the first.
     */
    public static ImgStructModel[] getFitWidthImgForTextImgs(Bitmap bmp, int target) {

        Image img = Image.newInstance(checkBitmap8888(bmp));

        return ImgDither.getFitWidthImgForTextImg(img, target);
    }


    /**
     * 图像四周边线寻找
     *
     * @param bmp
     * @return
     */
    public static int[][] imgSides(Bitmap bmp) {

        // Only reads the pixels; the returned array comes straight from ImgDither.imgSides2, and
        // its shape is set there.
        bmp = checkBitmap8888(bmp); // 检测

        byte[] rgb = bmpToPixelsBuffer(bmp);

        Image imgModel = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);

        // 查找四周边界
        return ImgDither.imgSides2(rgb, imgModel);
    }


    /**
     * 透视裁剪
     *
     * @param bmp
     * @param points
     * @return
     */
    public static Bitmap crop(Bitmap bmp, int[][] points) {
        bmp = checkBitmap8888(bmp);

        Log.e("crop", "bmp width = " + bmp.getWidth() + ", bmp height = " + bmp.getHeight());

        byte[] rgb = bmpToPixelsBuffer(bmp);

        Image model = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_ARGB);

        Image img = ImgDither.perspective(rgb, model, points);

        // The output size comes from the Image returned by ImgDither.perspective, not from bmp.
        Bitmap bmp2 = Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888);
        byte[] temp = new byte[img.width * img.height * 4];
        // temp takes the first img.width × img.height × 4 bytes of rgb, so rgb must be at least
        // that long or System.arraycopy throws; a 300×200 result, for example, needs 240000 bytes.
        System.arraycopy(rgb, 0, temp, 0, temp.length);

        ByteBuffer buffer = ByteBuffer.wrap(temp);
        bmp2.copyPixelsFromBuffer(buffer);

        return bmp2;
    }


    /**
     * 透视裁剪2
     *
     * @param bmp
     * @param points
     * @return
     */
    public static Bitmap crop2(Bitmap bmp, int[][] points) {
        bmp = checkBitmap8888(bmp);

        // Works with Image and ImgStructModel objects instead of raw byte arrays; the result is a
        // bitmap built by getPixelBitmap from the returned model.
        Image img = Image.newInstance(bmp);

        ImgStructModel dst = ImgDither.perspective2(img, points);

        return ImgStructModel.getPixelBitmap(dst);
    }


    /**
     * 图像滤镜
     *
     * @param bmp
     * @param filterType
     * @param level
     * @return
     */
    public static Bitmap filterBmp(Bitmap bmp, int filterType, int level) {

        // filterType and level go unchanged to ImgFilter.filter, and the result overwrites the
        // pixels of bmp or of its ARGB_8888 copy.
        bmp = checkBitmap8888(bmp);             // 检测

        byte[] rgb = bmpToPixelsBuffer(bmp);

        Image imgModel = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);

        // 滤镜
        rgb = ImgFilter.filter(rgb, imgModel, filterType, level);

        ByteBuffer buffer = ByteBuffer.wrap(rgb);
        bmp.copyPixelsFromBuffer(buffer);

        buffer.clear();
        return bmp;
    }


    /**
     * 获取图片魔幻滤镜
     *
     * @param bitmap
     * @param type     预设象素转换处理类型
     * @param mmFilter
     * @return bitmap
     */
    public static Bitmap getPicMMFilter(Bitmap bitmap, int type, MmFilter_Para mmFilter) {

        // 参数
        Image img = Image.newInstance(checkBitmap8888(bitmap));

        // 滤镜
        ImgStructModel ret = ImgFilter.getPicMMFilterTest(img, type, mmFilter);

        return ImgStructModel.getPixelBitmap(ret);
    }



    /**
     * 获取名片滤镜图片
     *
     * @return bitmap
     */
    public static Bitmap getScanFilterImg(Bitmap bitmap, int threshold) {

        // threshold is passed through unchanged; a null model from ImgFilter gives a null return,
        // otherwise a bitmap is built from it.
        Image img = Image.newInstance(checkBitmap8888(bitmap));

        ImgStructModel imgModel = ImgFilter.getScanFilterImg(img, threshold);
        if (imgModel == null) {
            return null;
        }

        return ImgStructModel.getPixelBitmap(imgModel);
    }


    /**
     * 设置名片文字处理滤镜
     *
     * @param bitmap
     * @param adjust 文字处理
     * @return bitmap
     */
    public static Bitmap getTextBinaryFilter(Bitmap bitmap, int adjust) {

        Image img = Image.newInstance(checkBitmap8888(bitmap));

        // adjust goes straight to ImgFilter.setTextBinaryFilter; a null model becomes a null
        // return.
        ImgStructModel imgModel = ImgFilter.setTextBinaryFilter(img, adjust);
        if (imgModel == null) {
            return null;
        }

        return ImgStructModel.getPixelBitmap(imgModel);
    }

    /**
     * 获取文本方向
     *
     * @param bitmap
     * @return
     */
    public static int getTextDirection(Bitmap bitmap) {

        Image img = Image.newInstance(checkBitmap8888(bitmap));

        // The int returned is whatever ImgFilter.setTextDirection computes for the ARGB_8888 form
        // of the bitmap.
        return ImgFilter.setTextDirection(img);
    }

    /**
     * 获取名片滤镜图片
     *
     * @param bitmap
     * @return
     */
    public static Bitmap getScanFilterImg2(Bitmap bitmap, int threshold) {
        bitmap = checkBitmap8888(bitmap);
        // ImgFilter receives the Bitmap object itself, and that same object (the caller's, or its
        // ARGB_8888 copy) is returned, so any change ImgFilter makes is visible to the caller.
        ImgFilter.getScanFilterImg2(bitmap, threshold);
        return bitmap;
    }


    /**
     * 获取名片滤镜图片2
     *
     * @return
     */
    public static Bitmap getScanFilterImg3(Bitmap bitmap, int threshold) {

        bitmap = checkBitmap8888(bitmap);

        // Same pattern as getScanFilterImg2 but calls getScanFilterImg3.
        ImgFilter.getScanFilterImg3(bitmap, threshold);
        return bitmap;
    }


    /**
     * 名片多变性设置
     *
     * @param level
     * @param contrast
     * @param brightness
     * @return bitmap
     */
    public static Bitmap setScanImgAdjust(Bitmap bitmap, int level, int contrast, int brightness) {

        Image img = Image.newInstance(checkBitmap8888(bitmap));

        // level, contrast and brightness are passed in that order; a null model gives a null
        // return.
        ImgStructModel imgModel = ImgFilter.setScanImgAdjust(img, level, contrast, brightness);
        if (imgModel == null) {
            return null;
        }

        return ImgStructModel.getPixelBitmap(imgModel);
    }

    /**
     * 获取图片卡通滤镜
     *
     * @param srcBmp
     * @return bmp
     */
    public static Bitmap getPicKaTong(Bitmap srcBmp) {

        // 开始卡通处理，先缩放到 576
        Bitmap disBmp = BitmapScaler.scaleToWidth(srcBmp, 576);
        // The format check runs after scaling, so it is the scaled copy that gets converted and
        // overwritten; srcBmp is read again only for its width at the end.
        disBmp = checkBitmap8888(disBmp);

        // 参数
        byte[] rgb = bmpToPixelsBuffer(disBmp);
        // The filter runs at a fixed 576-pixel width; a 2304-wide photo, for example, is processed
        // at a quarter of its width and then scaled back.
        Image imgModel = Comm.initImgModel(disBmp.getWidth(), disBmp.getHeight(), ImgType.CV_RGB);

        // 卡通滤镜
        byte[] rgb2 = ImgFilter.getPicKaTong(imgModel, rgb);
        ByteBuffer buffer = ByteBuffer.wrap(rgb2);
        disBmp.copyPixelsFromBuffer(buffer);

        // Scales the filtered copy back to the source width, so the caller gets the original width
        // with the detail of the smaller working copy.
        disBmp = BitmapScaler.scaleToWidth(disBmp, srcBmp.getWidth());

        buffer.clear();
        return disBmp;
    }

    /**
     * 获取线稿滤镜图片
     *
     * @param srcBmp
     * @return bmp
     */
    public static Bitmap getPicLineDraft(Bitmap srcBmp) {

        // 过滤线稿图以缩小原比例的方式处理。
        srcBmp = checkBitmap8888(srcBmp);

        // Unlike getPicKaTong, the format is fixed before scaling, and the working width is
        // MAX_IMAGE_WIDTH instead of 576.
        Bitmap disBmp = BitmapScaler.scaleToWidth(srcBmp, MAX_IMAGE_WIDTH);

        byte[] rgb = bmpToPixelsBuffer(disBmp);

        Image imgModel = Comm.initImgModel(disBmp.getWidth(), disBmp.getHeight(), ImgType.CV_RGB);

        byte[] result = ImgFilter.getPicLineDraft(imgModel, rgb);
        ByteBuffer buffer = ByteBuffer.wrap(result);
        disBmp.copyPixelsFromBuffer(buffer);        // 然后处理好后，按原比例显示图片。
        disBmp = BitmapScaler.scaleToWidth(disBmp, srcBmp.getWidth());

        buffer.clear();
        return disBmp;
    }


    /**
     * 图片去色
     *
     * @param bitmap
     * @param type
     * @param level
     * @return bitmap
     */
    public static Bitmap decolor(Bitmap bitmap, int type, int level) {

        // Passes 0 for contrast, lightness and gamma and forwards type and level as the decolor
        // arguments of imgAdjust.
        bitmap = checkBitmap8888(bitmap);

        return imgAdjust(bitmap, 0, 0, 0, type, level);
    }

    /**
     * 图片调整
     *
     * @param bmp       ARGB_8888
     * @param contrast  对比度
     * @param lightness 亮度
     * @param gamma     伽马矫正
     * @return bitmap
     */
    public static Bitmap imgAdjust(Bitmap bmp, int contrast, int lightness, int gamma, int decolor, int level) {
        bmp = checkBitmap8888(bmp);

        byte[] rgb = bmpToPixelsBuffer(bmp);

        // The result goes into a new bitmap of the same size, so the input's pixels keep their
        // values.
        Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

        Image imgModel = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);

        // 图片色彩调整
        byte[] result = ImgColor.imgAdjust(rgb, imgModel, contrast, lightness, gamma, decolor, level);
        ByteBuffer buffer = ByteBuffer.wrap(result);
        ret.copyPixelsFromBuffer(buffer);

        buffer.clear();
        return ret;
    }

    /**
     * bitmap 转换到彩色位图
     *
     * @param bmp
     * @return
     */
    public static byte[] convertToColorBmpBytes(Bitmap bmp) {

        bmp = checkBitmap8888(bmp);

        byte[] rgb = bmpToPixelsBuffer(bmp);

        Image imgModel = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);

        // Returns ImgColor.color's bytes directly without building a bitmap; convertToColorBmp is
        // the variant that writes them back.
        return ImgColor.color(rgb, imgModel);
    }


    /**
     * bitmap 转换到彩色位图
     *
     * @param bmp
     * @return
     */
    public static Bitmap convertToColorBmp(Bitmap bmp) {

        bmp = checkBitmap8888(bmp);

        byte[] rgb = bmpToPixelsBuffer(bmp);

        Log.e("LanlavoJNI", "rs.length = " + rgb.length);
        // bytesToHexString produces two characters per byte, so a 1000×1000 bitmap (4,000,000
        // bytes) yields an 8,000,000-character log message; the same holds for rgb2 below.
        Log.e("LanlavoJNI", "rs = " + bytesToHexString(rgb));

        Image imgModel = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);

        byte[] rgb2 = ImgColor.color(rgb, imgModel);

        Log.e("LanlavoJNI", "bytes.length = " + rgb2.length);
        Log.e("LanlavoJNI", "bytes = " + bytesToHexString(rgb2));

        ByteBuffer buffer = ByteBuffer.wrap(rgb2);
        bmp.copyPixelsFromBuffer(buffer);

        buffer.clear();
        return bmp;
    }


    /**
     * 图片是否适合打印成文字
     *
     * @param img
     * @param flag
     * @return
     */
    public static int isTextSuitablePrint(Bitmap img, int flag) {

        img = checkBitmap8888(img);

        byte[] rgb = bmpToPixelsBuffer(img);
        // The model is tagged CV_BIN; flag is forwarded unchanged and the int from
        // ImgUtil.isSuitableForPrint is returned as is.
        Image structModel = Comm.initImgModel(img.getWidth(), img.getHeight(), ImgType.CV_BIN);

        return ImgUtil.isSuitableForPrint(rgb, structModel, flag);
    }

    /**
     * 阀值
     *
     * @param bmp
     * @param thresh
     * @param mode
     */
    public static Bitmap threshold(Bitmap bmp, int thresh, int mode) {
        bmp = checkBitmap8888(bmp);

        byte[] rgb = bmpToPixelsBuffer(bmp);
        Image structModel = Comm.initImgModel(bmp.getWidth(), bmp.getHeight(), ImgType.CV_RGB);

        // ImgUtil.threshold takes the model before the buffer, the reverse of ImgDither.process;
        // its result overwrites bmp's pixels below.
        rgb = ImgUtil.threshold(structModel, rgb, thresh, mode);

        ByteBuffer buffer = ByteBuffer.wrap(rgb);
        bmp.copyPixelsFromBuffer(buffer);

        buffer.clear();
        return bmp;
    }


    /**
     * bitmap to byte[] ARGB
     *
     * @param bmp
     * @return
     */
    public static byte[] bmpToPixelsBuffer(Bitmap bmp) {

        // The buffer is sized by getByteCount, which for ARGB_8888 is rowBytes × height; at 4
        // bytes per pixel a 100×50 bitmap gives 20000 bytes.
        bmp = checkBitmap8888(bmp);

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int rowBytes = bmp.getRowBytes();
        int byteCount = bmp.getByteCount();
        Log.i("track", "w:" + width + "h:" + height + "hh:" + rowBytes + "sss:" + byteCount);
        // 把该位图转换成java byteBuf
        ByteBuffer srcData = ByteBuffer.allocate(byteCount);
        // copyPixelsToBuffer fills the heap buffer from position 0, and array() returns the
        // backing array itself, so no further copy is made.
        bmp.copyPixelsToBuffer(srcData);
        byte[] pixels = srcData.array();
        srcData.clear();

        return pixels;
    }

    /**
     * byte[] to bitmap
     *
     * @param bytes
     * @return
     */
    public static Bitmap byteToBitmap(byte[] bytes) {
        SoftReference<Bitmap> softBitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 8 decodes at 1/8 of each dimension; a 4000×3000 image, for example, becomes
        // 500×375.
        opts.inSampleSize = 8;
        InputStream input = new ByteArrayInputStream(bytes);
        // decodeStream returns null for data it cannot decode, and this method then returns null.
        softBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(
                input, null, opts));
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // get() is called right after wrapping, and the caller receives an ordinary strong
        // reference to the bitmap.
        return softBitmap.get();
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param bytes
     * @return
     */
    public static String bytesToHexString(byte[] bytes) {
        String hex = "";
        StringBuilder sb = new StringBuilder("");
        // Null or empty input gives null rather than an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255 before formatting, so (byte) -1
            // gives "ff" rather than "ffffffff"; a value below 16 such as 10 gives "a" and gets a
            // leading 0 to become "0a".
            hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2)
                sb.append(0);
            sb.append(hex);
        }

        return sb.toString();
    }

    /**
     * 单个字节转16进制字符串
     *
     * @param b
     * @return
     */
    public static String oneByteToHexString(byte b) {
        String hex = "";
        StringBuilder sb = new StringBuilder("");
        // Same masking and zero padding as bytesToHexString; (byte) 0x05, for example, gives "05".
        hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2)
            sb.append(0);
        sb.append(hex);
        return sb.toString();
    }


    /**
     * bitmap 转 黑白位图
     *
     * @param bitmap
     * @return
     */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {

        bitmap = checkBitmap8888(bitmap);

        int redValue;           // 红色
        int blueValue;          // 蓝色
        int greenValue;         // 绿色
        int alpha;
        //BMP图像的宽度和高度
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //图片中每个像素的具体信息，例如对本像素的红绿蓝的值
        int pix[] = new int[width * height];

        // getPixels fills pix row by row, so the pixel at column j of row i sits at index width ×
        // i + j.
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);

        //遍历每个像素
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pixColor = pix[width * i + j];
                alpha = 0xFF << 24;
                // Unpacks the 0xAARRGGBB int; the source alpha is not read and is replaced by
                // 0xFF.
                redValue = ((pixColor & 0x00FF0000) >> 16);
                greenValue = ((pixColor & 0x0000FF00) >> 8);
                blueValue = pixColor & 0x000000FF;

                // 是运用常规方法来讲进行灰度化处理，即利用下面的公式计算各点像素的灰度值：  Gray = R*0.3+G*0.59+B*0.11

                pixColor = (int) (redValue * 0.3 + greenValue * 0.59 + blueValue * 0.11);
                pixColor = alpha | (pixColor << 16) | (pixColor << 8) | pixColor;
                pix[width * i + j] = pixColor;
            }
        }
        //------------------算法结束---------------------//
        //设置照片的像素数据
        Bitmap newBM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        // The target is RGB_565, so each gray level is stored at 5 or 6 bits per channel and no
        // alpha is kept.
        newBM.setPixels(pix, 0, width, 0, 0, width, height);
        return newBM;
    }

    /**
     * 获取布局宽度和高度 Width，Height
     *
     * @param view
     * @return
     */
    public static int[] getMeasuredWidget(View view) {
        // UNSPECIFIED specs with size 0 let the view measure itself at its preferred size with no
        // limit from a parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        return new int[]{width, height};
    }


    /**
     * BMP图片转换成单色位图
     *
     * @param bitmap
     * @return
     */
    @SuppressWarnings("static-access")
    public static Bitmap toBlackWhite(Bitmap bitmap) {
        // The output is a new RGB_565 bitmap; the input is only read.
        bitmap = checkBitmap8888(bitmap);
        // 得到图片的边
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 生成黑白位图
        Bitmap blackAndWhiteBtm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // 图像处理
        for (int x = 0; x < width; x++) {

            // Traverses column by column, with one getPixel and one setPixel call per pixel.
            for (int y = 0; y < height; y++) {
                // 得到指定坐标点的像素颜色值
                int color = bitmap.getPixel(x, y);

                // 关键算法
                if ((Color.red(color) + Color.green(color)
                        + Color.blue(color)) / 3 >= 100) // 终界点（0~255）
                {
                    // An average of R, G and B at or above 100 gives white, anything lower gives
                    // black; (90, 120, 95), for example, averages 305 / 3 = 101 in integer
                    // division and becomes white.
                    color = Color.rgb(255, 255, 255);
                } else {
                    color = Color.rgb(0, 0, 0);
                }
                // 填值
                blackAndWhiteBtm.setPixel(x, y, color);
            }
        }
        return blackAndWhiteBtm;

    }

    /**
     * 设置默认的图片边长
     *
     * @param width
     * @param height
     * @return
     */
    public static Bitmap setDefaultImageWidth(int width, int height, byte[] images) {
        // images must hold at least width × height × 4 bytes in ARGB_8888 layout, otherwise
        // copyPixelsFromBuffer throws; a 100×100 bitmap, for example, needs 40000 bytes.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(images));
        return bmp;
    }


    /**
     * 图片保存在 SDK
     *
     * @param bmp
     * @param filePath 文件路径
     */
    public static void saveBitmapToPNGFile(Bitmap bmp, String filePath) {

        // filePath is resolved below the external storage root. Missing parent directories are not
        // created, so createNewFile then throws an IOException that is only printed.
        File file = new File(Environment.getExternalStorageDirectory(), filePath);

        try {
            // createNewFile returns false for an existing file, and FileOutputStream then
            // truncates it, so an existing file is overwritten.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless and ignores the quality value 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片保存在 SDK
     *
     * @param bmp
     * @param file 文件
     */
    public static void saveBitmapToPNGFile(Bitmap bmp, File file) {

        try {
            // Same steps as the String overload, but the File is used exactly as given instead of
            // being placed under external storage.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 图片保存到指定的路径下
     *
     * @param bmp
     * @param outPath
     */
    public static void saveBitmapByPath(Bitmap bmp, String outPath) {

        // outPath is used as given, not resolved under external storage.
        File file = new File(outPath);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存到 SDK /bmp
     *
     * @param bitmap
     * @param filePath
     */
    public static void saveBitmapToBmp(Bitmap bitmap, String filePath) {
        // A null bitmap returns without creating or touching the file.
        if (bitmap == null)
            return;
        // BMP图像宽度和高度
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();
        // 文件大小
        int bfSize = bitHeight * (3 * bitWidth + bitWidth % 4) + 54;
        try {

            File file = new File(filePath);

            if (!file.exists()) {   // 若文件不存在则创建

                file.createNewFile();
            }

            // Opening the stream truncates any existing file, so the createNewFile step above only
            // matters when the file is missing.
            FileOutputStream fos = new FileOutputStream(filePath);
            {
                // BMP文件头
                int bfType = 0x4d42;      // "BM";
                // Pixel data starts right after the two headers, at offset 54.
                long bfOffBits = 54;
                writeWord(fos, bfType);
                writeDword(fos, bfSize);
                // The two reserved words are written as 0.
                writeWord(fos, 0);
                writeWord(fos, 0);
                writeDword(fos, bfOffBits);
            }
            { // BMP信息头
                long biSize = 40L;
                long biWidth = bitWidth;
                // A positive height marks the rows as stored bottom-up, which the pixel loop
                // matches by filling the last stored row first.
                long biHeight = bitHeight;
                int biPlanes = 1;
                int biBitCount = 24;
                // 0 means uncompressed RGB, and biSizeImage may then be 0. The resolution and
                // palette counts are left at 0 because 24-bit data has no palette.
                long biCompression = 0L;
                long biSizeImage = 0L;
                long biXpelsPerMeter = 0L;
                long biYPelsPerMeter = 0L;
                long biClrUsed = 0L;
                long biClrImportant = 0L;
                writeDword(fos, biSize);
                writeLong(fos, biWidth);
                writeLong(fos, biHeight);
                writeWord(fos, biPlanes);
                writeWord(fos, biBitCount);
                writeDword(fos, biCompression);
                writeDword(fos, biSizeImage);
                writeLong(fos, biXpelsPerMeter);
                writeLong(fos, biYPelsPerMeter);
                writeDword(fos, biClrUsed);
                writeDword(fos, biClrImportant);
            }
            //像素扫描
            byte bmpData[] = new byte[bfSize - 54];
            int bmpWidth = bitWidth * 3 + bitWidth % 4;
            // nCol walks source rows from top to bottom while nRealCol counts down, so source row
            // 0 goes into the last stored row; i and wInd advance together along the row.
            for (int nCol = 0, nRealCol = bitHeight - 1; nCol < bitHeight; ++nCol, --nRealCol)
                for (int i = 0, wInd = 0; wInd < bitWidth; ++i, wInd++) {
                    int clr = bitmap.getPixel(wInd, nCol);
                    // Each pixel is stored as blue, green, red, and alpha is dropped; opaque
                    // 0xFF112233, for example, is stored as 33 22 11.
                    bmpData[nRealCol * bmpWidth + i * 3] = (byte) Color.blue(clr);
                    bmpData[nRealCol * bmpWidth + i * 3 + 1] = (byte) Color.green(clr);
                    bmpData[nRealCol * bmpWidth + i * 3 + 2] = (byte) Color.red(clr);
                }

            fos.write(bmpData);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeWord(FileOutputStream stream, int value) throws IOException {
        // Little-endian, low byte first; 0x4d42, for example, is written as 42 4d.
        byte[] b = new byte[2];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        stream.write(b);
    }

    public static void writeDword(FileOutputStream stream, long value) throws IOException {
        // Writes the low 32 bits least significant byte first; 86, for example, becomes 56 00 00
        // 00.
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        b[2] = (byte) (value >> 16 & 0xff);
        b[3] = (byte) (value >> 24 & 0xff);
        stream.write(b);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getImageName() {
        // Gives a 12-digit local-time stamp with two digits each for year, month, day, hour,
        // minute and second, so two calls within the same second return the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        return formatter.format(new Date());
    }

    public static void writeLong(FileOutputStream stream, long value) throws IOException {
        // Same 4-byte little-endian encoding as writeDword; the BMP writer uses it for the width,
        // height and resolution fields.
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        b[2] = (byte) (value >> 16 & 0xff);
        b[3] = (byte) (value >> 24 & 0xff);
        stream.write(b);
    }


    /**
     * 保存图片到相册
     *
     * @param context
     * @param bmp
     * @return the saved file's Uri, or null when the picture could not be written
     */
    public static Uri saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(),
                "lanlavo");
        // mkdir creates only this last directory. If that fails, FileOutputStream below throws
        // FileNotFoundException and the method returns null.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The current time in milliseconds forms the name, so two saves within the same
        // millisecond target the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // compress reports success as a boolean; the stream is flushed and closed before a
            // false result turns into a null return.
            boolean saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (!saved) {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return Uri.fromFile(file);
    }

    /**
     * 旋转图片
     *
     * @param bmp
     * @return
     */

    public static Bitmap rotate90(Bitmap bmp) {

        Matrix matrix = new Matrix();
        // postRotate(90) turns clockwise on screen, and createBitmap with a matrix sizes the
        // result to the rotated bounds, so a 400×300 input comes back as 300×400.
        matrix.postRotate(90);
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        // The input is recycled, so the caller must not draw or read it afterwards.
        bmp.recycle();  // 回收原图
        System.gc();    // 通知系统回收
        return rotated;
    }

    /**
     * 调整拍摄的图片的角度
     *
     * @param bitmap
     * @param angle
     * @return
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        // Rotating about the centre leaves the image centred on the old bounds, which do not match
        // the swapped-size canvas; the translation below moves it into place.
        matrix.setRotate(angle, (float) bitmap.getWidth() / 2, (float) bitmap
                .getHeight() / 2);

        float targetX, targetY;

        if (angle == 90) {

            // For 90° the source's top-left corner must land at the canvas's top-right, (height,
            // 0); a 400×300 bitmap, for example, goes onto a 300×400 canvas with its origin at
            // (300, 0).
            targetX = bitmap.getHeight();
            targetY = 0;
        } else {
            // Any other angle puts the source origin at (0, width), the canvas's bottom-left,
            // which is where a 270° turn places it.
            targetX = 0;
            targetY = bitmap.getWidth();
        }

        final float[] values = new float[9];
        matrix.getValues(values);

        final float x1 = values[Matrix.MTRANS_X];
        final float y1 = values[Matrix.MTRANS_Y];

        // Adding targetX − x1 and targetY − y1 sets the matrix's translation to exactly (targetX,
        // targetY), whatever translation the centred rotation produced.
        matrix.postTranslate(targetX - x1, targetY - y1);   // 调整回去

        // The canvas swaps width and height, so the output always measures input height × input
        // width.
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();

        Canvas canvas = new Canvas(canvasBitmap);

        // Any part of the canvas the drawn bitmap does not cover stays transparent.
        canvas.drawBitmap(bitmap, matrix, paint);

        return canvasBitmap;
    }


    /**
     * 按比例缩小图片
     *
     * @param bitmap
     * @param dpi    目标大小
     * @return
     */
    public static Bitmap zoomImage(Bitmap bitmap, double dpi) {

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // A dpi of 0 returns the input unchanged and does not recycle it.
        if (dpi == 0) {
            return bitmap;
        }
        // newWidth is width × dpi / 1080, and the height keeps the aspect ratio. For example,
        // 2160×1440 with dpi 540 gives a width of 1080 and a height of 1440 × 1080 / 2160 = 720.
        int newWidth = (int) (width * dpi / MAX_IMAGE_WIDTH);
        int newHeight = (int) (height * newWidth / width);

        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight,
                true);
        // The original is recycled on this path, so callers must switch to the returned bitmap.
        bitmap.recycle();  // 回收原图
        return bmp;
    }

    /**
     * 设置图片的大小
     *
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    public static Bitmap zoomImage(Bitmap bitmap, double width, double height) {
        // 获取这个图片的宽和高
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = (float) width / w;
        // The two factors are independent, so the output takes the requested size even if the
        // aspect ratio changes. For example, 800×600 to 400×400 uses 0.5 and about 0.667. This
        // overload does not recycle the input.
        float scaleHeight = (float) height / h;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h,
                matrix, true);

        return bmp;
    }

    /**
     * 转换view为bitmap
     *
     * @param view
     * @return
     */
    public static Bitmap convertViewToBitmap(View view, int maxHeight, int colorBg) {

        if (view == null) {
            return null;
        }

        // Height is capped at maxHeight. A view not yet laid out reports 0 and gets 20, so
        // createBitmap gets a positive height. The width is not adjusted and must already be
        // positive.
        int h = view.getHeight() > maxHeight ? maxHeight : view.getHeight();
        if (h < 1) {
            h = 20;
        }

        // RGB_565 has no alpha channel, so transparent parts of the view end up showing colorBg.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.RGB_565);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // Shifting by the negative scroll offsets draws the content the view is currently
            // scrolled to at the bitmap's origin.
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            canvas.drawColor(colorBg);//重置画布背景颜色
            view.draw(canvas);
        }
        return bitmap;
    }


    /**
     * 通过绘图缓存转换view为bitmap
     *
     * @param view
     * @return
     */
    public static Bitmap convertViewToBitmap(View view) {
        // 测量使得view指定大小
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measures the view at its preferred size and lays it out at (0, 0), so it does not need
        // to be attached or laid out beforehand.
        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        // The returned bitmap is the view's own drawing cache, held by the view rather than
        // copied.
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

    /**
     * 获取图片的尺寸
     *
     * @param path
     * @return
     */
    public static int[] getImageWH(String path) {

        // {-1, -1} is returned for a null path, a missing file or a directory, and it stays when
        // reading throws.
        int[] mImageSize = {-1, -1};
        if (path == null) {
            return mImageSize;
        }
        // 如果指定的文件不存在
        File image = new File(path);
        if (image.exists() && !image.isDirectory()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeStream return no bitmap and only fill outWidth
                // and outHeight, so no pixel memory is allocated.
                options.inJustDecodeBounds = true;
                InputStream in = new FileInputStream(path);
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                mImageSize[0] = options.outWidth;
                mImageSize[1] = options.outHeight;
            } catch (Exception ex) {
                Log.e("Exception.", ex.toString());
            }
        }
        return mImageSize;
    }

    /**
     * 获取图片尺寸
     *
     * @param image
     * @return
     */
    public static int[] getImageWH(File image) {
        int[] mImageSize = {-1, -1};

        // Same bounds-only decode as the String overload, but with no null check, so a null File
        // throws NullPointerException here.
        if (image.exists() && !image.isDirectory()) {

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream in = new FileInputStream(image.getAbsolutePath());
                options.inInputShareable = false;
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                mImageSize[0] = options.outWidth;
                mImageSize[1] = options.outHeight;
            } catch (Exception ex) {
                Log.e("Exception.", ex.toString());
            }

        }

        return mImageSize;
    }

    private void writeBytesTxt(String text) {
        // Appends text as one line to log_bytes.txt in the fixed directory through writeTxtToFile.
        String mVidFileName = "log_bytes.txt";
        String FILE_PATH = "/sdcard/Test/";
        this.writeTxtToFile(text, FILE_PATH, mVidFileName);
    }

    /**
     * 写入txt文件
     *
     * @param strContent 输入内容
     * @param pathDir    文件路径
     * @param fileName   文件名称
     */
    public void writeTxtToFile(String strContent, String pathDir,
                               String fileName) {
        // makeFilePath already tries to create the directory and file; the existence check below
        // tries again with mkdirs for parents if the file is still missing.
        makeFilePath(pathDir, fileName);

        // Directory and name are joined by plain concatenation, so pathDir must end with a
        // separator, as the directory in writeBytesTxt does.
        String strFilePath = pathDir + fileName;
        // 每次写入时，都换行写
        String strContent1 = strContent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" mode writes file content synchronously to the device, and seeking to the
            // current length turns the write into an append; getBytes uses the platform default
            // charset.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent1.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 生成文件
     *
     * @param filePath 路径
     * @param fileName 文件名
     * @return
     */
    public File makeFilePath(String filePath, String fileName) {
        // A creation failure is only printed, and the File object is still returned; the result is
        // null only if the File constructor itself throws.
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 目录
     *
     * @param filePath 路径
     */
    public void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last path element and returns false, which is ignored
                // here, when a parent is missing.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.e("error:", e + "");
        }
    }

}
