/*
 * Makes log tags from the first letter of a class name, and epoch timestamps in whole seconds as
 * decimal strings.
 */
package com.lanlavo.sdk.util;

public class SdkUtil {
    public static String getTag(Class clazz) {
        return "LanlavoSDK --> [" + clazz.getSimpleName().substring(0, 1) + ".class]";
    }

    /**
     * 时间戳, 精确到秒
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
