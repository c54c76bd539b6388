/*
 * Result codes from the server: 1 means success, 0 a generic failure, and 96 through 101 name
 * specific errors such as a bad signature or an exceeded request limit.
 */
package com.lanlavo.sdk.client.errcode;

public final class ServerStatus {
    /**
     * 请求超过限制
     */
    public final static int Request_Out = 101;
    /**
     * 客户端不存在
     */
    public final static int Client_Not_Exist = 100;
    /**
     * 参数错误
     */
    public final static int Parameter_Error = 99;
    /**
     * 签名错误
     */
    public final static int Sign_Error = 98;
    /**
     * 请求失败
     */
    public final static int Request_Error = 97;
    /**
     * 程序错误
     */
    public final static int Program_Error = 96;
    /**
     * 失败
     */
    public final static int Failed = 0;
    /**
     * 成功
     */
    public final static int Succeed = 1;
}
