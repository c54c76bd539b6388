/*
 * Formats a millisecond timestamp, or the current time, with a SimpleDateFormat pattern in the
 * default locale, building a new formatter on each call.
 */
package com.lanlavo.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeFormat {
    public static String formatNow(String format) {
        return formatMillis(System.currentTimeMillis(), format);
    }

    public static String formatMillis(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault())
                .format(new Date(time));
    }
}
