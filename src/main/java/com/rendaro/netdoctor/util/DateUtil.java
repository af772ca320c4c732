package com.rendaro.netdoctor.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", or
 * epoch time in seconds or milliseconds.
 */
public class DateUtil {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static Date parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (TextUtils.isDigitsOnly(text)) {
            long time = Long.parseLong(text);
            return new Date(text.length() <= 10 ? time * 1000 : time);
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** The date in the given pattern; text that is no date comes back unchanged. */
    public static String formatDateString(String text, String pattern) {
        Date date = parse(text);
        return date == null ? text : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getCurrentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** "HH:mm" for today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public static String formatChatTime(String text) {
        Date date = parse(text);
        if (date == null) {
            return text;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern = "yyyy-MM-dd HH:mm";
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Whole days from one epoch-millisecond time to another. */
    public static int daysBetween(long from, long to) {
        return (int) ((to - from) / (24L * 60 * 60 * 1000));
    }
}
