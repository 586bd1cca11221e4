/*
 * Builds a new US-locale SimpleDateFormat on every call, so formatters are never shared and month
 * and AM/PM names always come out in English. Failed parsing either returns null (parseDate, and
 * convertDate through it) or throws ParseException (parseTime and the methods built on it), so a
 * caller chooses by picking the method. Server time is the device time plus the stored offset, and
 * parseTimeDiff computes such an offset from a server time string.
 */
package com.jalroza.agrinet.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date patterns and conversions. Times are read and written in the device's time zone; the
 * server's clock is reached through the "time_diff" preference that TimeSyncTask stores.
 */
public class DateUtils {
    /**
     * The day a monthly quiz was taken (SessionUtils compares it with now) and the date sent with
     * feedback as a URL parameter, so it holds no space.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Quiz start and end times shown on the result screen.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The end time saved on submit; the same "qz_end_dt" value that QuizActivity writes.
     */
    public static final String endTimeFormat = DATE_TIME_FORMAT;
    /**
     * The server time written to the log while the quiz countdown runs.
     */
    public static final String serverTimeFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * The DateTime call's answer once its quotes and last character are cut, for example
     * "2024-05-01 10:00:00.0" read as 2024-05-01 10:00:00.
     */
    public static final String serverFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * The start time in a ResultsMarket URL path: no '/', ',' or space.
     */
    public static final String quizStartTime = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Dates as the server sends them with chapters, notices and comments.
     */
    public static final String INPUT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Dates shown in the chapter, notice and comment lists.
     */
    public static final String OUTPUT_FORMAT = "dd MMM yyyy, hh:mm a";
    /**
     * A stored result's date. Results sort by it as text, as the server sends them.
     */
    public static final String fromFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * A result's date in the Results URL path: no '/', ',' or space.
     */
    public static final String toFormat = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * End dates of the survey and market intelligence lists.
     */
    public static final String SOURCE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * End dates shown in the survey and market intelligence lists.
     */
    public static final String DISPLAY_FORMAT = "dd MMM yyyy";
    /**
     * The day a monthly quiz's QuizAvailableDate falls on; a time after the date is not read.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * A monthly quiz's start: QuizMonth with '-' for '/', a space and StartTime.
     */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * SimpleDateFormat is not thread-safe, so each call gets its own instance. Locale.US keeps
     * "MMM" and "a" in English on every device.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * Now, in the given pattern.
     */
    public static String formatDate(String pattern) {
        // Reads the device clock and does not apply the server offset that getServerTime adds.
        return format(pattern).format(new Date());
    }

    /**
     * Now, in the given pattern.
     */
    public static String formatDateTime(String pattern) {
        // Returns the same result as formatDate(pattern); both use the device clock.
        return formatDate(pattern);
    }

    public static String formatDate(String value, String from, String to) {
        // Returns the same result as convertDate called with the same arguments.
        return convertDate(value, from, to);
    }

    /**
     * Rewrites a date from one pattern to another; a value that does not parse comes back as it
     * is.
     */
    public static String convertDate(String value, String from, String to) {
        Date date = parseDate(value, from);
        // Going from INPUT_FORMAT to OUTPUT_FORMAT, a time of 14:05:00 becomes "02:05 PM" and the
        // month becomes its short name.
        return date == null ? value : format(to).format(date);
    }

    /**
     * The device time moved by the stored offset to the server's clock, in milliseconds.
     */
    public static long getCurrentTime(Context context) {
        // With a stored offset of 5000 and a device time of 1000000 ms, this returns 1005000 ms.
        // If the stored value is parseTimeDiff's server-minus-device result in milliseconds, the
        // sum is the server's clock.
        return System.currentTimeMillis() + SharedPrefUtils.getTimeDiff(context);
    }

    public static String getServerTime(Context context, String pattern) {
        return format(pattern).format(new Date(getCurrentTime(context)));
    }

    public static long parseTime(String value, String pattern) throws ParseException {
        // Throws ParseException when the text does not match from its start. Text after the match
        // is ignored, and by default SimpleDateFormat is lenient, so a month of 13 rolls into the
        // next year instead of failing.
        return format(pattern).parse(value).getTime();
    }

    public static long toMillis(String value, String pattern) throws ParseException {
        // Returns the same result as parseTime.
        return parseTime(value, pattern);
    }

    /**
     * The given server time minus the device time, in the given unit.
     */
    public static long parseTimeDiff(String value, String pattern, TimeUnit unit) throws ParseException {
        // With a server time 90 seconds ahead of the device and TimeUnit.MINUTES, this returns 1,
        // because convert truncates toward zero. When the server is behind, the result is
        // negative.
        return unit.convert(parseTime(value, pattern) - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Null when the value does not parse.
     */
    public static Date parseDate(String value, String pattern) {
        try {
            // The value must not be null, since only ParseException is caught here.
            return format(pattern).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * False when either date is null.
     */
    public static boolean isBefore(Date date, Date other) {
        // The comparison is strict, so two equal dates give false.
        return date != null && other != null && date.before(other);
    }
}
