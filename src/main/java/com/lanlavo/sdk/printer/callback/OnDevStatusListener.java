package com.lanlavo.sdk.printer.callback;

/**
 * 当前设备状态的回调
 */
public abstract class OnDevStatusListener extends OnDevListener {
    /**
     * 返回当前设备状态
     * @param statusCode 状态码
     * @param message 状态文字
     */
    public void onDevStatusChanged(int statusCode, String message) {}

    /**
     * 设备处于空闲状态的回调
     */
    public void onDevIdle() {}
}
