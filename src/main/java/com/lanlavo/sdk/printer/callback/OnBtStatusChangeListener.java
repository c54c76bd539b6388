/*
 * Reports phone Bluetooth state changes: previous state code, new state text.
 */
package com.lanlavo.sdk.printer.callback;

public interface OnBtStatusChangeListener {
    void onMobileBtStatusChanged(int preState, String newState);
}
