/*
 * Formats a given date, or the current time, as text in a SimpleDateFormat pattern; two ready
 * patterns give second and millisecond precision.
 */
package com.quarato.ne.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class CalendarUtil {

    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";

    public static final String yyyy_MM_dd_HH_mm_ss_SSS = "yyyy-MM-dd HH:mm:ss.SSS";

    // 当前时间
    public static String getDate(String pattern) {
        return formatDate(pattern, new Date());
    }

    public static String formatDate(String pattern, Date date) {
        // A new formatter on each call shares no state between threads, which matters because
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern).format(date);
    }
}
