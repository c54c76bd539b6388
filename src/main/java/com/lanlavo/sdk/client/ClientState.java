/*
 * Holds the SDK's process-wide static state: the app id, key and secret read from the host app's
 * manifest meta-data, the package name they are read under, and the activated and initialized
 * flags. Initialization first loads the credentials. It then either activates at once for one
 * fixed package name, or asks the server through ApiManager and sets the flags from the
 * asynchronous reply. Activation also decides which mode number DeviceFinder loads. PrintApi and
 * ProcessApi gate their calls on checkActivation or isScanAppActivated, so gated calls return
 * early until an init has activated the SDK.
 */
package com.lanlavo.sdk.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanlavo.sdk.api.entity.BaseRespEntity;
import com.lanlavo.sdk.api.entity.model.m.CheckRequest;
import com.lanlavo.sdk.client.callback.OnInitStatusListener;
import com.lanlavo.sdk.bluetooth.BluetoothConfig;
import com.lanlavo.sdk.network.callback.OnServerDataListener;
import com.lanlavo.sdk.server.api.ApiManager;
import com.lanlavo.sdk.util.SdkUtil;

import app.printer.DeviceFinder;

import java.util.List;

public class ClientState {
    private static final String TAG = SdkUtil.getTag(ClientState.class);

    /**
     * Credentials start as empty strings and are overwritten on each init; a failed meta-data
     * lookup stores null, so the getters can return null.
     */
    private static String appId = "";
    private static String appKey = "";
    private static String appSecret = "";
    private static String packageName = "";

    /**
     * Both flags are written only on the init path, and initialized is only ever set to true,
     * never reset.
     */
    private static boolean activated = false;
    private static boolean initialized = false;

    /**
     * packageName is set before the loads because readMetaData looks up application info by that
     * field, not by the context's own package. This overload leaves the activated and initialized
     * flags unchanged.
     */
    static void init(Context context, String packageName) {
        ClientState.packageName = packageName;
        loadAppId(context);
        loadAppKey(context);
        loadAppSecret(context);
    }

    static void init(Context context, String packageName, final OnInitStatusListener listener) {
        init(context, packageName);
        // For this package the flags are set and the listener is called before init returns, with
        // device mode 6 instead of the server path's mode 3.
        if (TextUtils.equals(packageName, "com.lanlavo.app.bluetooth") ) {
            // 该包名直接激活，无需服务器校验
            setActivated(true);
            applyMode(6);
            setInitialized(true);
            if (listener != null) listener.initStatus(true);
        } else {
            // 请求服务器检测配置信息
            requestServerCheck(listener);
        }
    }

    /**
     * The reply arrives later through the callback, so init returns before the flags change.
     */
    private static void requestServerCheck(final OnInitStatusListener listener) {
        CheckRequest checkRequest = new CheckRequest();
        ApiManager.getInstance().postRequest("ClientCheck", checkRequest, new OnServerDataListener<List<String>>() {
            @Override
            public void onSuccess(BaseRespEntity<List<String>> result) {
                Log.i(TAG, "Server Success");
                // Mode 3 is loaded before any server-provided list is applied, so setDevices
                // always runs after loadModelDevices; a null data list leaves just the mode 3
                // load.
                setActivated(true);
                applyMode(3);
                setInitialized(true);
                if (result.data != null) {
                    applyServerConfig(result.data);
                }
                if (listener != null) listener.initStatus(true);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                Log.e(TAG, errMsg + ", code: " + errCode);
                // Failure clears activated but leaves initialized as it was, so a failed retry
                // after an earlier success still reports isInitialized true.
                setActivated(false);
                if (listener != null) listener.initStatus(false);
            }
        });
    }

    private static void setAppId(String id) {
        appId = id;
    }

    private static void setAppKey(String key) {
        appKey = key;
    }

    private static void setAppSecret(String secret) {
        appSecret = secret;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    private static void loadAppId(Context context) {
        readAppId(context);
    }

    private static void loadAppKey(Context context) {
        readAppKey(context);
    }

    private static void loadAppSecret(Context context) {
        readAppSecret(context);
    }

    private static void readAppId(Context context) {
        setAppId(readMetaData(context, "LANLAVO_AppId"));
    }

    private static void readAppKey(Context context) {
        setAppKey(readMetaData(context, "LANLAVO_AppKey"));
    }

    private static void readAppSecret(Context context) {
        setAppSecret(readMetaData(context, "LANLAVO_AppSecret"));
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Returns null when the package is not found or has no meta-data bundle. Values go through
     * String.valueOf, so an integer entry such as 123 comes back as the text "123".
     */
    private static String readMetaData(Context context, String key) {
        String value = null;
        try {
            Bundle meta = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            if (null != meta) {
                value = String.valueOf(meta.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Do you have correct <meta> tag in AndroidManifest?");
            e.printStackTrace();
        }
        return value;
    }

    /**
     * For the fixed package, each activation check also asks BluetoothConfig to enable Bluetooth,
     * so every gated PrintApi call triggers that step before the flag is read.
     */
    static boolean checkActivation() {
        if (TextUtils.equals(getPackageName(), "com.lanlavo.app.bluetooth")) {
            BluetoothConfig.getInstance().enableBluetooth();
        }
        return activated;
    }

    static boolean isActivated() {
        return checkActivation();
    }

    /**
     * A second fixed package name counts as activated without reading the flag or running the
     * Bluetooth step; any other package falls through to checkActivation.
     */
    static boolean isScanAppActivated() {
        if (TextUtils.equals(getPackageName(), "com.kuaiduizuoye.scan")) {
            return true;
        } else {
            return checkActivation();
        }
    }

    private static void setActivated(boolean activated) {
        ClientState.activated = activated;
    }

    private static void applyMode(int mode) {
        DeviceFinder.getInstance().loadModelDevices(mode);
    }

    private static void applyServerConfig(List<String> config) {
        DeviceFinder.getInstance().setDevices(config);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static void setInitialized(boolean initialized) {
        ClientState.initialized = initialized;
    }
}
