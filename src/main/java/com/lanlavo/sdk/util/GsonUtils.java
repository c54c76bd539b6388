/*
 * Wraps Gson: fromJson() returns null when parsing throws, while toJson() lets exceptions reach
 * the caller.
 */
package com.lanlavo.sdk.util;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> T fromJson(String json, java.lang.Class<T> classOfT) {

        T res = null;

        try {
            res = new Gson().fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }
}
