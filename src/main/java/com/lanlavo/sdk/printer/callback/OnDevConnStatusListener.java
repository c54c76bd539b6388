/*
 * Connection result callbacks with no-op defaults: success passes the device and print type,
 * failure an error code and device name.
 */
package com.lanlavo.sdk.printer.callback;

import android.bluetooth.BluetoothDevice;

public class OnDevConnStatusListener extends OnDevListener{

    /**
     * 蓝牙设备连接成功
     */
    public void onDevConnSuccess(BluetoothDevice device, int printType) {}
    /**
     * 蓝牙设备连接失败
     */
    public void onDevConnFailed(int errTip, String devName){}
    /**
     * 蓝牙连接超时
     */
    public void onDevConnTimeout(){}
}
