/*
 * Sends the key frames, then after 2000 ms schedules a RetryRunnable that repeats the handshake if
 * needed.
 */
package com.lanlavo.sdk.usb;

class CrcKeyRunnable implements Runnable {
    final UsbPrinterManager manager;

    CrcKeyRunnable(UsbPrinterManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.registerCrcKey();
        manager.handler.postDelayed(new RetryRunnable(this), 2000);
    }
}
