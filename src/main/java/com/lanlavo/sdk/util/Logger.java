/*
 * Provides static logging entry points whose empty bodies discard every message, though callers
 * still build the message strings.
 */
package com.lanlavo.sdk.util;

/**
 * 日志输出已关闭，所有方法均不做任何处理。
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Logger {
    public static void info(String msg) {
    }

    public static void debug(String msg) {
    }

    public static void warn(String msg) {
    }

    public static void error(String msg) {
    }

    public static void verbose(String msg) {
    }

    public static void log(String TAG, String msg) {
    }
}
