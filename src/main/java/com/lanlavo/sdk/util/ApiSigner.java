/*
 * Serializes request objects to JSON with Gson and signs them with an MD5 hex hash over the client
 * key, client secret, current epoch second and the JSON; toSignedJson() returns the JSON and its
 * signature as a two-element array.
 */
package com.lanlavo.sdk.util;

import com.lanlavo.sdk.client.ClientState;

public class ApiSigner {

    public static String[] toSignedJson(Object object) {
        String json = toJson(object);

        return new String[] {json, sign(json)};
    }

    public static String toJson(Object object) {
        try {
            return GsonUtils.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A serialization failure yields an empty string, which sign() then signs as is.
        return "";
    }

    public static <T> T fromJson(String json, java.lang.Class<T> classOfT) {
        return GsonUtils.fromJson(json, classOfT);
    }

    public static String sign(String parameter) {
        StringBuilder sb = new StringBuilder();
        sb.append("client_key=").append(ClientState.getAppKey())
                .append("&client_secret=").append(ClientState.getAppSecret())
                .append("&timestamp=").append(SdkUtil.getTimestamp())
                .append("&parameter=").append(parameter);

        Md5 md5 = new Md5();
        String hash = md5.hash(sb.toString());
        return hash.toLowerCase();
    }
}
