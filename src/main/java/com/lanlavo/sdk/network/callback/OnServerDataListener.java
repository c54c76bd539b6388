/*
 * Server request callback: parsed response on success, else error code and message.
 */
package com.lanlavo.sdk.network.callback;

import com.lanlavo.sdk.api.entity.BaseRespEntity;

public interface OnServerDataListener<T> {
    public void onSuccess(BaseRespEntity<T> result);
    public void onFailure(int code, String errMsg);
}
