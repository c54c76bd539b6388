package com.lanlavo.sdk.printer.callback;

/**
 * 打印状态的回调
 */
public class OnDevPrintStatusListener {
    /**
     * 设备接收数据结束
     */
    public void onDevDataSendFinish() {}
    /**
     * 设备接收数据失败
     */
    public void onDevDataSendFailed(int errorCode, String message) {}
    /**
     * 设备打印结束
     */
    public void onDevPrintFinish() {}

}
