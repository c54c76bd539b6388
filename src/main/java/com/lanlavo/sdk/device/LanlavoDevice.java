/*
 * Wraps a BluetoothDevice found by a search, so callers can read its address and pass the device
 * itself on when connecting.
 */
package com.lanlavo.sdk.device;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth printer found by a search.
 */
public class LanlavoDevice {
    private final BluetoothDevice btDevice;

    public LanlavoDevice(BluetoothDevice btDevice) {
        this.btDevice = btDevice;
    }

    public String getAddress() {
        return btDevice.getAddress();
    }

    public BluetoothDevice getBtDevice() {
        return btDevice;
    }
}
