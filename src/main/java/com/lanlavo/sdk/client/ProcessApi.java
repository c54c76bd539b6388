/*
 * Offers scan-style image processing: getScanProcessBmp returns ImageUtilV1's filtered bitmap when
 * ClientState allows scan processing.
 */
package com.lanlavo.sdk.client;

import NorneZo.utils.ImageUtilV1;

import android.graphics.Bitmap;

import com.lanlavo.sdk.util.SdkUtil;

/**
 * api层，图片处理接口。
 */
public class ProcessApi {
    private static final String TAG = SdkUtil.getTag(PrintApi.class);

    /**
     * 返回扫描处理后的图片
     */
    public static Bitmap getScanProcessBmp(Bitmap bitmap) {
        // Returns null, not the input bitmap, when scan processing is not activated.
        if (!checkClient()) return null;

        return ImageUtilV1.getScanFilterImg(bitmap, 2);
    }

    /**
     * 检测SDK是否已激活
     *
     * @return 已激活 - true，否则 - false
     */
    private static boolean checkClient() {
        if (!isActivated()) {
            return false;
        }
        return true;
    }

    /**
     * 扫描处理功能是否已被激活
     */
    private static boolean isActivated() {
        return ClientState.isScanAppActivated();
    }
}
