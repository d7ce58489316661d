/*
 * Adds Joda-Time based formatting and parsing to commons-lang DateUtils for a fixed set of
 * patterns. Each named format/parse pair hands one shared formatter to format(Date,
 * DateTimeFormatter) or parse(String, DateTimeFormatter).
 */
package com.privetro.utils;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 时间工具类
 */
public class MyDateUtils extends DateUtils {

    /**
     * 年
     */
    public final static String YEAR = "y";

    /**
     * 月
     */
    public final static String MONTH = "M";

    /**
     * 日
     */
    public final static String DAY = "d";

    /**
     * 时
     */
    public final static String HOUR = "h";

    /**
     * 分
     */
    public final static String MINUTE = "m";

    /**
     * 秒
     */
    public final static String SECOND = "s";


    /**
     * Fourteen digits with no separators, year through second.
     */
    private static final DateTimeFormatter NUMBER_DTF = DateTimeFormat.forPattern("yyyyMMddHHmmss");

    private static final DateTimeFormatter NORMAL_DTF = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    private static final DateTimeFormatter DATE_DTF = DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * Joda treats the digits and colons as literal text: formatting prints the date followed by a
     * fixed " 00:00:00", and parsing requires that text and yields midnight of the date.
     */
    private static final DateTimeFormatter ZERO_DTF = DateTimeFormat.forPattern("yyyy-MM-dd 00:00:00");

    /**
     * Adds three-digit milliseconds after a dot.
     */
    private static final DateTimeFormatter TIMESTAMP_DTF = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private static final DateTimeFormatter MINUTE_DTF = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");

    public static String format(Date date) {
        return format(date, NORMAL_DTF);
    }

    public static Date parse(String timeStr) {
        return parse(timeStr, NORMAL_DTF);
    }

    public static String formatDate(Date date) {
        return format(date, DATE_DTF);
    }

    public static Date parseDate(String timeStr) {
        return parse(timeStr, DATE_DTF);
    }

    public static String formatZeroTime(Date date) {
        return format(date, ZERO_DTF);
    }

    public static Date parseZeroTime(String timeStr) {
        return parse(timeStr, ZERO_DTF);
    }

    public static String formatMinute(Date date) {
        return format(date, MINUTE_DTF);
    }

    public static Date parseMinute(String timeStr) {
        return parse(timeStr, MINUTE_DTF);
    }

    public static String formatTimeStamp(Date date) {
        return format(date, TIMESTAMP_DTF);
    }

    public static Date parseTimeStamp(String timeStr) {
        return parse(timeStr, TIMESTAMP_DTF);
    }

    public static String formatNumberTime(Date date) {
        return format(date, NUMBER_DTF);
    }

    public static Date parseNumberTime(String timeStr) {
        return parse(timeStr, NUMBER_DTF);
    }

    /**
     * The Date is placed in the default time zone; Joda treats a null Date as the current instant.
     */
    public static String format(Date date, DateTimeFormatter dtf) {
        return new DateTime(date).toString(dtf);
    }

    public static String format(Date date, String pattern) {

        // Builds a new formatter on each call; the named variants reuse the static ones.
        DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern);

        return new DateTime(date).toString(dtf);
    }

    public static Date parse(String timeStr, DateTimeFormatter dtf) {
        // Parses in the default time zone and throws IllegalArgumentException when the text does
        // not match the pattern.
        return DateTime.parse(timeStr, dtf).toDate();
    }

    public static Date parse(String timeStr, String pattern) {

        DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern);

        return DateTime.parse(timeStr, dtf).toDate();
    }

    /**
     * 检查参数时间格式是否合法
     * @param timeStr
     * @return
     */
    public static boolean isTime(String timeStr) {

        // Checks only the yyyy-MM-dd HH:mm:ss form, so a string in any other supported pattern
        // returns false.
        boolean r = true;

        try {
            parse(timeStr, NORMAL_DTF);
        } catch (IllegalArgumentException e) {
            r = false;
        }

        return r;
    }
}
