/*
 * Device search callbacks with no-op defaults: a list of newly found devices, and a search
 * timeout.
 */
package com.lanlavo.sdk.printer.callback;

import com.lanlavo.sdk.device.LanlavoDevice;

import java.util.List;

public abstract class OnDevFoundListener extends OnDevListener {
    /**
     * 搜索到新的蓝牙设备
     *
     * @param newDevList 蓝牙设备列表
     */
    public void onDevFound(final List<LanlavoDevice> newDevList) {
    }

    /**
     * 蓝牙搜索超时的回调
     */
    public void onDevFoundTimeout() {
    }
}
