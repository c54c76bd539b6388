/*
 * Callback that reports whether initialization succeeded, as one boolean.
 */
package com.lanlavo.sdk.client.callback;

public interface OnInitStatusListener {
    void initStatus(boolean status);
}
