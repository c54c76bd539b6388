/*
 * Deprecated print error codes -10 to -12; DevPrintStatus repeats the same values under newer
 * names.
 */
package com.lanlavo.sdk.client.errcode;

@Deprecated
public final class DevPrint {
    /**
     * 打印内容为空
     */
    @Deprecated
    public final  static int NO_CONTENT = -10;
    /**
     * 手机蓝牙未打开或不支持蓝牙打印
     */
    @Deprecated
    public final  static int BLUETOOTH_NOT_OPEN = -11;
    /**
     * 设备断开连接
     */
    @Deprecated
    public final  static int DEVICE_DISCONNECT = -12;
}
