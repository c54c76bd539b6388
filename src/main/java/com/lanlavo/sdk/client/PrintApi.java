/*
 * Implements the printing API on two singletons, BluetoothConfig for Bluetooth printers and
 * UsbPrinterManager for USB printers. Most methods first call clientCheckFailed, which reads
 * ClientState's activated flag, and return early or return false when the SDK is not activated.
 * Print calls go to each transport that reports connected, so with both links up one call prints
 * twice. Connecting by address depends on the device list BluetoothConfig already holds.
 */
package com.lanlavo.sdk.client;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanlavo.sdk.device.LanlavoDevice;
import com.lanlavo.sdk.bluetooth.BluetoothConfig;
import com.lanlavo.sdk.usb.UsbPrinterManager;
import com.lanlavo.sdk.printer.callback.OnBtStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusListener;
import com.lanlavo.sdk.printer.callback.OnDevFoundListener;
import com.lanlavo.sdk.printer.callback.OnDevPrintStatusListener;
import com.lanlavo.sdk.printer.callback.OnDevStatusListener;
import com.lanlavo.sdk.util.Logger;
import com.lanlavo.sdk.util.SdkUtil;

import java.util.List;

/**
 * api层，外部调用接口都在这里。
 */
public class PrintApi {
    private static final String TAG = SdkUtil.getTag(PrintApi.class);

    /**
     * public function
     * <p/>
     * 在使用该library之前，必须首先调用initBT()初始化BlueTooth设备
     *
     * @return -true ERROR -false
     */
    public static boolean initBT(Context context) {
        // The activation check comes first, so an inactive SDK does not initialise
        // BluetoothConfig; the result reports only whether an adapter exists afterwards.
        if (clientCheckFailed()) return false;

        BluetoothConfig.getInstance().init(context);

        return BluetoothConfig.getInstance().getAdapter() != null;
    }

    /**
     * api层，实现设备扫描的功能
     *
     * @param listener 设备扫描的回调
     */
    public static void searchBT(OnDevFoundListener listener) {
        if (clientCheckFailed()) return;

        // The listener is set before startSearch so it is in place when the scan begins.
        BluetoothConfig.getInstance().setFoundListener(listener);
        BluetoothConfig.getInstance().startSearch();
    }

    /**
     * 获得指定超时的搜索
     *
     * @param foundListener 设备扫描的回调
     * @param millis        设备扫描的超时设置(ms)
     */
    public static void searchBT(OnDevFoundListener foundListener, int millis) {
        if (clientCheckFailed()) return;

        BluetoothConfig.getInstance().setFoundListener(foundListener);
        // Converts milliseconds to seconds with integer division: 10000 becomes 10, and 2500
        // becomes 2 with the half second dropped.
        BluetoothConfig.getInstance().setSearchTimeout(millis / 1000);
        BluetoothConfig.getInstance().startSearch();
    }

    /**
     * 默认超时时间连接指定的设备
     *
     * @param device 要连接的设备
     */
    public static void connBT(BluetoothDevice device, OnDevConnStatusListener connListener) {
        if (clientCheckFailed()) return;
        // A null device is ignored without calling the listener; the listener is set first so it
        // is in place when connect starts.
        if (device != null) {
            BluetoothConfig.getInstance().setConnStatusListener(connListener);
            BluetoothConfig.getInstance().connect(device);
        }
    }

    /**
     * 连接USB设备
     */
    public static void connUSB(Context context) {
        // Unlike the Bluetooth connect calls, this is not gated on activation.
        UsbPrinterManager.getInstance().scanUsbDevices(context);
    }

    /**
     * 指定超时时间连接指定的设备
     *
     * @param device  要连接的设备
     * @param timeout 连接的超时设置(ms)
     */
    public static void connBT(BluetoothDevice device, long timeout, OnDevConnStatusListener listener) {
        if (clientCheckFailed()) return;
        // The timeout is stored in BluetoothConfig and then used by the delegated connect, which
        // runs the activation check again.
        BluetoothConfig.getInstance().setConnTimeout(timeout);
        connBT(device, listener);
    }

    /**
     * 默认超时时间连接指定的设备
     *
     * @param address 设备的完整地址信息
     */
    public static void connBT(String address, OnDevConnStatusListener listener) {
        if (clientCheckFailed()) return;

        // Walks the device list BluetoothConfig holds and connects to each entry whose address
        // equals the argument; with a null list or no match nothing happens and the listener is
        // never set.
        List<LanlavoDevice> devices = BluetoothConfig.getInstance().getDevices();
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (TextUtils.equals(address, devices.get(i).getAddress())) {
                    BluetoothConfig.getInstance().connect(devices.get(i).getBtDevice());
                    BluetoothConfig.getInstance().setConnStatusListener(listener);
                }
            }
        }
    }

    /**
     * 指定超时时间连接指定的设备
     *
     * @param address 设备的完整地址信息
     * @param timeout 连接的超时设置(ms)
     */
    public static void connBT(String address, long timeout, OnDevConnStatusListener listener) {
        if (clientCheckFailed()) return;
        BluetoothConfig.getInstance().setConnTimeout(timeout);
        connBT(address, listener);
    }

    /**
     * api层，实现打印的功能
     */
    public static void sendImg(Context context, Bitmap bitmap, Dialog dialog) {
        // Across these overloads the default brightness is 1, and a missing listener or dialog is
        // passed on as null.
        sendImg(context, bitmap, dialog, 1);
    }

    /**
     * api层，实现打印的功能
     */
    public static void sendImg(Context context, Bitmap bitmap, Dialog dialog, int bright) {
        sendImg(context, bitmap, dialog, null, bright);
    }

    /**
     * api层，实现打印的功能
     */
    public static void sendImg(Context context, Bitmap bitmap, Dialog dialog, OnDevPrintStatusListener printListener) {
        sendImg(context, bitmap, dialog, printListener, 1);
    }

    /**
     * api层，实现打印的功能
     */
    public static void sendImg(Context context, Bitmap bitmap, OnDevPrintStatusListener printListener, int bright) {
        sendImg(context, bitmap, null, printListener, bright);
    }

    /**
     * api层，实现打印的功能
     */
    public static void sendImg(Context context, Bitmap bitmap, Dialog dialog, OnDevPrintStatusListener printListener, int bright) {
        if (clientCheckFailed()) return;
        // The two checks are independent, not else-if: with both transports connected the image
        // prints on both, and with neither the call does nothing and the listener is not called.
        if (BluetoothConfig.getInstance().isConnected()) {
            BluetoothConfig.getInstance().printImage(context, bitmap, dialog, printListener, bright);
        }
        if (UsbPrinterManager.getInstance().isConnected()) {
            UsbPrinterManager.getInstance().printBitmapTypeA(context, bitmap, dialog, printListener, bright);
        }
    }

    /**
     * api层，实现打印的功能
     */
    public static void sendTxt(Context context, Bitmap bitmap, Dialog dialog) {
        sendTxt(context, bitmap, dialog, 1);
    }

    /**
     * api层，实现打印的功能
     */
    public static void sendTxt(Context context, Bitmap bitmap, Dialog dialog, int bright) {
        sendTxt(context, bitmap, dialog, null, bright);
    }

    /**
     * api层，实现打印的功能
     */
    public static void sendTxt(Context context, Bitmap bitmap, Dialog dialog, OnDevPrintStatusListener printListener) {
        sendTxt(context, bitmap, dialog, printListener, 1);
    }

    /**
     * api层，实现打印的功能
     */
    public static void sendTxt(Context context, Bitmap bitmap, OnDevPrintStatusListener printListener, int bright) {
        sendTxt(context, bitmap, null, printListener, bright);
    }

    /**
     * api层，实现打印的功能
     */
    public static void sendTxt(Context context, Bitmap bitmap, Dialog dialog, OnDevPrintStatusListener printListener, int bright) {
        if (clientCheckFailed()) return;
        // Same dual dispatch as sendImg, except that Bluetooth uses printText and USB uses
        // printBitmapTypeB instead of printBitmapTypeA.
        if (BluetoothConfig.getInstance().isConnected()) {
            BluetoothConfig.getInstance().printText(context, bitmap, dialog, printListener, bright);
        }
        if (UsbPrinterManager.getInstance().isConnected()) {
            UsbPrinterManager.getInstance().printBitmapTypeB(context, bitmap, dialog, printListener, bright);
        }
    }

    /**
     * api层，实现连接的功能
     */
    private static void connBT(int index) {
        if (clientCheckFailed()) return;

        // index must be a valid position in the current device list, because it is used as is.
        List<LanlavoDevice> devices = BluetoothConfig.getInstance().getDevices();
        if (devices != null) {
            BluetoothConfig.getInstance().connect(devices.get(index).getBtDevice());
        }
    }

    /**
     * api层，实现断开蓝牙的功能
     */
    public static void disconnBT() {
        if (clientCheckFailed()) return;

        // Only the Bluetooth link is affected; UsbPrinterManager is not called.
        BluetoothConfig.getInstance().disconnect(true);
    }

    /**
     * 发送自检指令
     */
    public static void selfTest() {
        if (clientCheckFailed()) return;

        BluetoothConfig.getInstance().selfTest();
    }

    /**
     * api层,实现发送打印浓度的功能。
     */
    public static void sendDensityToBT(int density) {
        // Logger's methods have empty bodies, so this line produces no output even before the
        // activation check.
        Logger.info("sendDensityToBT, " + density);
        if (clientCheckFailed()) return;

        BluetoothConfig.getInstance().setDensity(density);
    }

    /**
     * api层,实现进入OTA的指令
     */
    private static void entryOTA() {
        if (clientCheckFailed()) return;

        BluetoothConfig.getInstance().enterOta();
    }

    public static void registerBT(Context context) {
        // Registration and unregistration are not gated on activation and can run before init.
        BluetoothConfig.getInstance().register(context);
    }

    public static void unregisterBT(Context context) {
        BluetoothConfig.getInstance().unregister(context);
    }

    public static void registerUsb(Context context) {
        // Performs three UsbPrinterManager registrations; unregisterUsb undoes the same three in
        // the same order.
        UsbPrinterManager.getInstance().registerAttachReceiver(context);
        UsbPrinterManager.getInstance().registerPermissionReceiver(context);
        UsbPrinterManager.getInstance().registerStateReceiver(context);
    }

    public static void unregisterUsb(Context context) {
        UsbPrinterManager.getInstance().unregisterAttachReceiver(context);
        UsbPrinterManager.getInstance().unregisterPermissionReceiver(context);
        UsbPrinterManager.getInstance().unregisterStateReceiver(context);
    }

    public static void setOnBTStatusChangeListener(OnBtStatusChangeListener listener) {
        if (clientCheckFailed()) return;

        // The same listener object is handed to both BluetoothConfig and UsbPrinterManager.
        BluetoothConfig.getInstance().setBtStatusListener(listener);
        UsbPrinterManager.getInstance().setBtStatusListener(listener);
    }

    public static void setOnDevStatusChangedListener(OnDevStatusListener listener) {
        if (clientCheckFailed()) return;
        // Only UsbPrinterManager receives this listener; BluetoothConfig is not given one.
        UsbPrinterManager.getInstance().setStatusListener(listener);
    }

    public static void setOnDevConnStatusChangedListener(OnDevConnStatusChangeListener listener) {
        if (clientCheckFailed()) return;

        BluetoothConfig.getInstance().setConnStatusChangeListener(listener);
        UsbPrinterManager.getInstance().setConnStatusChangeListener(listener);
    }

    /**
     * public function
     * <p/>
     * 设备是否已经连接
     *
     * @return 是否已连接
     */
    public static boolean isConnect() {
        // Bluetooth is asked first, and the USB check runs only if Bluetooth is not connected,
        // because || short-circuits.
        return BluetoothConfig.getInstance().isConnected() || UsbPrinterManager.getInstance().isConnected();
    }

    /**
     * 检测是否已经连接到该address
     *
     * @param address 待检测的设备地址（MAC）
     * @return 是否已连接
     */
    public static boolean isConnect(String address) {
        // Only the Bluetooth link is compared against the address.
        return BluetoothConfig.getInstance().isConnectedTo(address);
    }

    /**
     * 获得当前设备
     *
     * @return Null,若没有连接
     */
    public static BluetoothDevice getCurrentBTDevice() {
        return BluetoothConfig.getInstance().getCurrentDevice();
    }

    /**
     * 获取当前连接过的设备地址，为空时，则没有连接过
     */
    public static String getCurrentBTDeviceAddress() {
        // getCurrentBTDevice is called twice, so the null check and the address read each query
        // BluetoothConfig.
        if (getCurrentBTDevice() != null)
            return getCurrentBTDevice().getAddress();
        else
            return "";
    }

    /**
     * 设置蓝牙自动连接
     */
    public static void setAutoConnect(boolean autoConnect) {
        BluetoothConfig.getInstance().setAutoConnect(autoConnect);
    }

    /**
     * 检测SDK是否未激活
     *
     * @return 未激活 - true，已激活 - false
     */
    private static boolean clientCheckFailed() {
        // The inverse of isActivated, used as a guard: true means the caller should return early.
        if (!isActivated()) {
            return true;
        }
        return false;
    }

    /**
     * SDK是否已被激活
     */
    public static boolean isActivated() {
        // Goes through ClientState.isActivated, which also runs checkActivation's Bluetooth-enable
        // step for the fixed package name.
        return ClientState.isActivated();
    }

    /**
     * 设置USB设备连接，断开监听状态
     */
    public static void setDevStatusListener(OnDevStatusListener listener) {
        // Same as setOnDevStatusChangedListener but without the activation gate, so it works
        // before init.
        UsbPrinterManager.getInstance().setStatusListener(listener);
    }
}
