/*
 * Print failure codes -10 to -12 for empty content, unavailable Bluetooth and a dropped device;
 * the upper-case members are deprecated aliases with identical values.
 */
package com.lanlavo.sdk.client.errcode;

public final class DevPrintStatus {
    /**
     * 打印内容为空
     */
    public final  static int No_Content = -10;
    /**
     * 手机蓝牙未打开或不支持蓝牙打印
     */
    public final  static int Bluetooth_Not_Open = -11;
    /**
     * 设备断开连接
     */
    public final  static int Device_Disconnect = -12;

    @Deprecated
    public final  static int NO_CONTENT = -10;
    @Deprecated
    public final  static int BLUETOOTH_NOT_OPEN = -11;
    @Deprecated
    public final  static int DEVICE_DISCONNECT = -12;
}
