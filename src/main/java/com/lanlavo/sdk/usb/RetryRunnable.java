/*
 * Restarts the key handshake only when the manager is neither connected nor waiting for a reply;
 * otherwise it does nothing.
 */
package com.lanlavo.sdk.usb;

class RetryRunnable implements Runnable {
    final CrcKeyRunnable crcKeyRunnable;

    RetryRunnable(CrcKeyRunnable crcKeyRunnable) {
        this.crcKeyRunnable = crcKeyRunnable;
    }

    @Override
    public void run() {
        if (!crcKeyRunnable.manager.isConnected() && !crcKeyRunnable.manager.isWaitingReply()) {
            crcKeyRunnable.manager.startCrcHandshake();
        }
    }
}
