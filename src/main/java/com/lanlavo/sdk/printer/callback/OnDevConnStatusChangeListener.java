/*
 * Connection-state callbacks with empty defaults, so subclasses override only the events they
 * need.
 */
package com.lanlavo.sdk.printer.callback;

public abstract class OnDevConnStatusChangeListener{
    /**
     * 蓝牙设备已断开
     */
    public void onDevDisConnected(){}

    /**
     * 已连接蓝牙设备
     */
    public void onDevConnected(){}

    /**
     * 蓝牙设备正在连接
     */
    public void onDevConnecting(){}

}
