/*
 * Exposes the SDK's public entry points as static methods. init forwards to ClientState, and the
 * deprecated Bluetooth scan, connect, print, status and listener methods each forward unchanged to
 * the matching PrintApi method. The forwarded calls inherit PrintApi's activation gate, so the
 * gated ones do nothing or return false until ClientState has been activated. Registration,
 * connection queries and auto-connect pass through without that gate.
 */
package com.lanlavo.sdk.client;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import com.lanlavo.sdk.client.callback.OnInitStatusListener;
import com.lanlavo.sdk.printer.callback.OnBtStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusListener;
import com.lanlavo.sdk.printer.callback.OnDevFoundListener;
import com.lanlavo.sdk.printer.callback.OnDevPrintStatusListener;
import com.lanlavo.sdk.printer.callback.OnDevStatusListener;
import com.lanlavo.sdk.util.SdkUtil;

public class LanlavoApi {
    private static final String TAG = SdkUtil.getTag(LanlavoApi.class);

    /**
     * 初始化SDK
     */
    public static void init(Context context, String packageName) {
        // Only reads the manifest credentials; this overload does not set the activated flag, so
        // gated calls still return early unless an earlier init activated the SDK.
        ClientState.init(context, packageName);
    }

    /**
     * 初始化SDK
     */
    public static void init(Context context, String packageName, OnInitStatusListener listener) {
        // Gated methods return early until the listener reports true, and that report can come
        // after this call returns because the server check is asynchronous.
        ClientState.init(context, packageName, listener);
    }

    /**
     * 初始化蓝牙
     */
    @Deprecated
    public static boolean initBT(Context context) {
        // Returns false both when the SDK is not activated and when BluetoothConfig has no adapter
        // after init, so the result cannot tell the two cases apart.
        return PrintApi.initBT(context);
    }

    /**
     * 蓝牙扫描接口
     */
    @Deprecated
    public static void searchBT(OnDevFoundListener devFoundListener) {
        PrintApi.searchBT(devFoundListener);
    }

    /**
     * 蓝牙扫描接口，指定超时。
     *
     * @param devFoundListener 扫描回调
     * @param millis           超时时间
     */
    @Deprecated
    public static void searchBT(OnDevFoundListener devFoundListener, int millis) {
        // PrintApi turns millis into seconds with integer division before storing it, so 2500
        // becomes a timeout of 2.
        PrintApi.searchBT(devFoundListener, millis);
    }

    /**
     * 连接蓝牙设备
     */
    @Deprecated
    public static void connBT(BluetoothDevice bluetoothDevice, OnDevConnStatusListener connectListener) {
        // Does nothing when the device is null or the SDK is not activated; the listener is
        // registered before the connect starts.
        PrintApi.connBT(bluetoothDevice, connectListener);
    }

    /**
     * 连接蓝牙设备
     *
     * @param timeout 连接超时时间
     */
    @Deprecated
    public static void connBT(BluetoothDevice bluetoothDevice, long timeout, OnDevConnStatusListener connectListener) {
        PrintApi.connBT(bluetoothDevice, timeout, connectListener);
    }

    /**
     * 连接蓝牙设备
     */
    @Deprecated
    public static void connBT(String address, OnDevConnStatusListener connectListener) {
        // Connects only if the address matches an entry in the device list BluetoothConfig already
        // holds; an unknown address is ignored and the listener is never set.
        PrintApi.connBT(address, connectListener);
    }

    /**
     * 连接蓝牙设备
     *
     * @param timeout 连接超时时间
     */
    @Deprecated
    public static void connBT(String address, long timeout, OnDevConnStatusListener connectListener) {
        // The timeout is stored in BluetoothConfig before the address lookup, so it stays set even
        // when no device matches.
        PrintApi.connBT(address, timeout, connectListener);
    }

    /**
     * 发送图片
     * Bitmap :打印的位图
     * Dialog :是否显示Dialog
     */
    @Deprecated
    public static void sendImgToBT(Context context, Bitmap bitmap, Dialog dialog) {
        // Prints with brightness 1 and no listener; if a Bluetooth and a USB printer are both
        // connected, PrintApi sends the image to both.
        PrintApi.sendImg(context, bitmap, dialog);
    }

    /**
     * 发送图片
     *
     * @param bright 打印浓度
     */
    @Deprecated
    public static void sendImgToBT(Context context, Bitmap bitmap, Dialog dialog, int bright) {
        PrintApi.sendImg(context, bitmap, dialog, bright);
    }

    /**
     * 发送图片
     */
    @Deprecated
    public static void sendImgToBT(Context context, Bitmap bitmap, Dialog dialog, OnDevPrintStatusListener listener) {
        PrintApi.sendImg(context, bitmap, dialog, listener);
    }

    /**
     * 发送图片
     */
    @Deprecated
    public static void sendImgToBT(Context context, Bitmap bitmap, OnDevPrintStatusListener listener, int bright) {
        // No dialog is used here; PrintApi receives null in its place.
        PrintApi.sendImg(context, bitmap, listener, bright);
    }

    /**
     * 发送图片
     */
    @Deprecated
    public static void sendImgToBT(Context context, Bitmap bitmap, Dialog dialog, OnDevPrintStatusListener listener, int bright) {
        PrintApi.sendImg(context, bitmap, dialog, listener, bright);
    }

    /**
     * 发送文本
     * Bitmap :打印的位图
     * Dialog :是否显示Dialog
     */
    @Deprecated
    public static void sendTxtToBT(Context context, Bitmap bitmap, Dialog dialog) {
        // The content is still a Bitmap; PrintApi sends it through printText over Bluetooth and
        // printBitmapTypeB over USB, with brightness 1 when none is given.
        PrintApi.sendTxt(context, bitmap, dialog);
    }

    /**
     * 发送文本
     *
     * @param bright 打印浓度
     */
    @Deprecated
    public static void sendTxtToBT(Context context, Bitmap bitmap, Dialog dialog, int bright) {
        PrintApi.sendTxt(context, bitmap, dialog, bright);
    }

    /**
     * 发送文本
     */
    @Deprecated
    public static void sendTxtToBT(Context context, Bitmap bitmap, Dialog dialog, OnDevPrintStatusListener listener) {
        PrintApi.sendTxt(context, bitmap, dialog, listener);
    }

    /**
     * 发送文本
     */
    @Deprecated
    public static void sendTxtToBT(Context context, Bitmap bitmap, OnDevPrintStatusListener listener, int bright) {
        PrintApi.sendTxt(context, bitmap, listener, bright);
    }

    /**
     * 发送文本
     */
    @Deprecated
    public static void sendTxtToBT(Context context, Bitmap bitmap, Dialog dialog, OnDevPrintStatusListener listener, int bright) {
        PrintApi.sendTxt(context, bitmap, dialog, listener, bright);
    }

    /**
     * 断开蓝牙连接
     */
    @Deprecated
    public static void disconnBT() {
        // Only the Bluetooth link is disconnected; UsbPrinterManager is not called.
        PrintApi.disconnBT();
    }

    /**
     * 发送自检指令
     */
    @Deprecated
    public static void selfTest() {
        PrintApi.selfTest();
    }

    /**
     * 发送打印浓度
     */
    @Deprecated
    public static void sendDensityToBT(int density) {
        PrintApi.sendDensityToBT(density);
    }

    /**
     * 注册广播
     */
    @Deprecated
    public static void registerBT(Context context) {
        PrintApi.registerBT(context);
    }

    /**
     * 注销广播
     */
    @Deprecated
    public static void unregisterBT(Context context) {
        PrintApi.unregisterBT(context);
    }

    /**
     * 设置蓝牙变化的监听器
     */
    @Deprecated
    public static void setOnBTStatusChangedListener(OnBtStatusChangeListener listener) {
        PrintApi.setOnBTStatusChangeListener(listener);
    }

    /**
     * 设置设备变化的监听器
     */
    @Deprecated
    public static void setOnDevStatusChangedListener(OnDevStatusListener listener) {
        PrintApi.setOnDevStatusChangedListener(listener);
    }

    /**
     * 设置设备连接状态变化的监听
     */
    @Deprecated
    public static void setOnDevConnStatusChangedListener(OnDevConnStatusChangeListener listener) {
        PrintApi.setOnDevConnStatusChangedListener(listener);
    }

    /**
     * 设备是否已经连接
     *
     * @return 是否已连接
     */
    @Deprecated
    public static boolean isConnect() {
        // True when either the Bluetooth or the USB printer reports connected; this check runs
        // even before activation.
        return PrintApi.isConnect();
    }

    /**
     * 检测是否已经连接到该address
     *
     * @param address 待检测的设备地址（MAC）
     * @return 是否已连接
     */
    @Deprecated
    public static boolean isConnect(String address) {
        // Checks only the Bluetooth connection; a USB printer is never matched by address.
        return PrintApi.isConnect(address);
    }

    /**
     * 获得当前设备
     *
     * @return Null,若没有连接
     */
    @Deprecated
    public static BluetoothDevice getCurrentBTDevice() {
        return PrintApi.getCurrentBTDevice();
    }

    /**
     * 获取当前连接过的设备地址，为空时，则没有连接过
     */
    @Deprecated
    public static String getCurrentBTDeviceAddress() {
        // Returns an empty string rather than null when no Bluetooth device is current.
        return PrintApi.getCurrentBTDeviceAddress();
    }

    /**
     * 设置蓝牙自动连接
     */
    @Deprecated
    public static void setAutoConnect(boolean autoConnect) {
        // Not gated on activation, so it takes effect even before init.
        PrintApi.setAutoConnect(autoConnect);
    }

    /**
     * 检测SDK是否已激活
     *
     * @return 已激活 - true，否则 - false
     */
    private static boolean checkClient() {
        // Reads activation through checkActivation, so it carries the Bluetooth-enable step for
        // the fixed package name.
        if (!isActivated()) {
            return false;
        }
        return true;
    }

    /**
     * SDK是否已被激活
     */
    private static boolean isActivated() {
        return ClientState.checkActivation();
    }

}
