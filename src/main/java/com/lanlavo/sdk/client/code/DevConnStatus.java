/*
 * Integer codes for Bluetooth link and phone adapter events, all from -20 to -27, which keeps them
 * apart from the device condition codes (0 to -6) and the print status codes (-10 to -12) in the
 * other code classes.
 */
package com.lanlavo.sdk.client.code;

public final class DevConnStatus {
    public final static int Dev_Print_Conn_QRcode = -20;                         //需要二维码打印连接设备
    public final static int Action_ACL_Connected = -21;                          //已建立蓝牙连接
    public final static int Action_ACL_Disconnected = -22;                      //已断开蓝牙连接
    public final static int Mobile_Bluetooth_Off = -23;                       //手机蓝牙已关闭
    public final static int Action_State_Connecting = -24;                      //正在连接设备
    public final static int Action_State_Changed = -25;                        //手机蓝牙状态改变
    public final static int Action_Connection_State_Changed = -26;     //连接状态改变
    /**
     * -27 signals that no Bluetooth device object was available; it has no deprecated upper-case
     * alias.
     */
    public final static int Dev_BluetoothDevice_IsNull = -27;               //蓝牙设备为空

    @Deprecated
    public final static int DEV_PRINT_CONN_QRCODE = -20;                         //需要二维码打印连接设备
    @Deprecated
    public final static int ACTION_ACL_CONNECTED = -21;                          //已建立蓝牙连接
    @Deprecated
    public final static int ACTION_ACL_DISCONNECTED = -22;                      //已断开蓝牙连接
    @Deprecated
    public final static int MOBILE_BLUETOOTH_OFF = -23;                       //手机蓝牙已关闭
    /**
     * The deprecated alias for -24 drops the Action prefix, so it is not a plain upper-casing of
     * the name above.
     */
    @Deprecated
    public final static int STATE_CONNECTING = -24;                      //正在连接设备
    @Deprecated
    public final static int ACTION_STATE_CHANGED = -25;                        //手机蓝牙状态改变
    @Deprecated
    public final static int ACTION_CONNECTION_STATE_CHANGED = -26;     //连接状态改变

}
