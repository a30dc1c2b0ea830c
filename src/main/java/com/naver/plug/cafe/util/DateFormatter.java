package com.naver.plug.cafe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server times ("2024-05-01 12:30:00", the device's time zone) as shown on screen: with the time
 * ("2024.05.01. 12:30") or the date only ("2024.05.01"). A time in another form is shown as given.
 */
public class DateFormatter {
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateFormatter() {
    }

    public static String formatDateTime(String serverTime) {
        return reformat(serverTime, "yyyy.MM.dd. HH:mm");
    }

    public static String formatDate(String serverTime) {
        return reformat(serverTime, "yyyy.MM.dd");
    }

    private static String reformat(String serverTime, String pattern) {
        try {
            // Locale.US keeps the digits ASCII in any device language. Both formatters use the
            // device time zone, so the clock time shown is the one parsed. New formatters are made
            // per call because SimpleDateFormat is not safe to share between threads.
            Date date = new SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(serverTime);
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (ParseException e) {
            return serverTime;
        }
    }
}
