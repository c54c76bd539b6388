/*
 * Wraps a source bitmap with its size and a result code, and groups the integer codes for scan
 * modes, gray, effect and text filters, and errors. initModelByBitmap fills a model from a bitmap.
 * getOriginBitmap later hands that bitmap back, or a drawn "error" label if the bitmap is gone.
 */
package com.lanlavo.algorithm.m;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;

import java.io.Serializable;

public class MMJImgAlgModel implements Serializable {
    public int width;// 图像的宽度
    public int height;// 图像的高度
    public int sourceType = 0;
    /**
     * Starts at -1, the same value as MMJ_ERROR_CODE.MMJ_KNOWN.
     */
    public int resultCode = -1;
    private Bitmap originBitmap;


    /**
     * sourceType
     */
    private interface MMJ_SOURCE_TYPE {
        int TYPE_BITMAP = 0;
        int TYPE_BYTE = 1;
    }

    /**
     * bitmap 类型
     */
    private interface MMJ_IMAGE_TYPE {
        int Alpha8 = 1;  /* bitmap 类型*/
        int RGB565 = 2;
        int ARGB8888 = 4;
    }

    /**
     * 图像算法平台错误编码
     */
    public interface MMJ_ERROR_CODE {
        int MMJ_SUCCESS = 0;        // 图像处理成功
        int MMJ_ERROR = 1;            // 图像处理导致失败，要根据错误信息，自己查看
        int MMJ_MEMORY_APPLY = 2;    // 申请内存失败
        int MMJ_PARAMETER = 3;        // 参数错误
        int MMJ_KNOWN = -1;
    }


    public interface SCAN_TYPE {
        // 扫描模式 亮白/增强锐化/黑白高清/灰色模式/省墨模式
        int MMJ_BRIGHTENUP = 0;
        int MMJ_ENHANCESHARPEN = 1;
        int MMJ_BLACKWHITEMODE = 2;
        int MMJ_GRAYMODEL = 3;
        int MMJ_SAVEINK = 4;

    }

    /**
     * 灰度模式
     */
    public interface MMJ_GRAY_FILTER {
        /**
         * Gray codes 0 to 7, effect codes 30 to 32 and text codes 50 to 51 do not overlap, so one
         * int can name a filter from any of the three groups.
         */
        int MMJ_BLACKWHITE = 0;
        int MMJ_HARDIMAGE = 1;
        int MMJ_MEDIUMGRAY = 2;
        int MMJ_QUIETLYELEGANT = 3;
        int MMJ_FINEGRAIN = 4;
        int MMJ_ACUTANCE = 5;
        int MMJ_GRANULE = 6;
        int MMJ_ARRANGEMENT = 7;

    }

    /**
     * 特效模式
     */
    public interface MMJ_SPECIAL_EFFECTS_FILTER {
        int MMJ_WHITEBACKGROUND = 30;
        int MMJ_KATONG = 31;
        int MMJ_LINEDRAFT = 32;

    }

    /**
     * 文本模式
     */
    public interface MMJ_TEXT_FILTER {
        int MMJ_TEXTFILTER = 50;
        int MMJ_REVERSEDTEXTFILTER = 51;

    }

    public static synchronized MMJImgAlgModel initModelByBitmap(Bitmap bitmap) {
        return initModelByBitmap(bitmap, false);
    }

    /**
     * Both overloads lock on the class, so concurrent calls run one at a time. Null or recycled
     * input gives null.
     */
    public static synchronized MMJImgAlgModel initModelByBitmap(Bitmap bitmap, boolean isCopy) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // With isCopy true it makes a mutable copy in the same config, so later edits to the
            // model's bitmap leave the caller's bitmap as it was.
            if (isCopy) {
                Log.d("LanlavoJNI", "copy origin");
                bitmap = bitmap.copy(bitmap.getConfig(), true);
            } else {
                // Without a copy, RGB_565 and ARGB_8888 bitmaps are kept by reference. Any other
                // config is converted to a mutable RGB_565 copy.
                if (bitmap.getConfig() == Bitmap.Config.RGB_565
                        || bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
                } else {
                    Log.d("LanlavoJNI", "copy RGB_565");
                    bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                }
            }

            MMJImgAlgModel imgModel = new MMJImgAlgModel();
            imgModel.originBitmap = bitmap;
            imgModel.width = bitmap.getWidth();
            imgModel.height = bitmap.getHeight();
            imgModel.sourceType = MMJ_SOURCE_TYPE.TYPE_BITMAP;
            return imgModel;
        } else {
            return null;
        }

    }

    private Bitmap getTextBitmap(String text, int gravity) {
        // The three leading spaces are part of the measured string, so with left placement they
        // show as a margin before the text.
        text = "   " + text;
        Bitmap bitmap = Bitmap.createBitmap(300, 40, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);//实体
        textPaint.setTextSize(16);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);

        canvas.drawColor(Color.WHITE);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float top = fm.top;
        float bottom = fm.bottom;
        float textWidth = textPaint.measureText(text);
        // top is negative and bottom is positive, so subtracting half their sum centres the font
        // box on the 40 px height. Example: top -17 and bottom 4 give 20 + 8.5 - 2 = 26.5, which
        // is truncated to 26.
        int baseline = (int) ((bitmap.getHeight() / 2f) - (top / 2) - (bottom / 2));

        // With Align.CENTER, x is the text's midpoint, so textWidth/2 puts its left edge at 0.
        // Text wider than 300 px is clipped.
        canvas.drawText(text, gravity == Gravity.CENTER ? (bitmap.getWidth() / 2f) : (textWidth / 2f), baseline, textPaint);
        return bitmap;
    }

    public Bitmap getOriginBitmap() {
        // A missing or recycled source is replaced by a 300x40 "error" label, which is stored and
        // returned on later calls. The width and height fields keep their earlier values.
        if (originBitmap == null || originBitmap.isRecycled()) {
            originBitmap = getTextBitmap("error", Gravity.CENTER);
        }
        return originBitmap;
    }
}
