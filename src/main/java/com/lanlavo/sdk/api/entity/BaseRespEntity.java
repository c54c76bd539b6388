package com.lanlavo.sdk.api.entity;

/**
 * The server's answer: a ServerStatus code, its message and the data of the call.
 */
public class BaseRespEntity<T> extends BaseEntity {
    public int code;
    public String msg;
    public T data;
}
