package com.alibaba.ailabs.custom.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the cloud's directives, which are given in China time.
 */
public class DateUtils {
    private static final String CST_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final TimeZone CST = TimeZone.getTimeZone("Asia/Shanghai");

    /**
     * Epoch milliseconds of a "yyyy-MM-dd HH:mm:ss" date in China time; 0 when it can't be read.
     */
    public static long getCSTFormatDateTime(String date) {
        SimpleDateFormat format = new SimpleDateFormat(CST_FORMAT, Locale.CHINA);
        format.setTimeZone(CST);
        try {
            return format.parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            LogUtils.e("bad date: " + date, DateUtils.class);
            return 0;
        }
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
