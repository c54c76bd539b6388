package com.lanlavo.sdk.network.callback;

/**
 * Delivers a parsed model, or a request code with a message on error.
 */
public interface SubscriberListener<K> {
    /**
     * 数据
     *
     * @param model 需解析对象
     */
    void onNext(K model);
    /**
     * 错误回调
     */
    void onError(int requestCode, String message);
}
