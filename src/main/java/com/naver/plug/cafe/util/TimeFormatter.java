package com.naver.plug.cafe.util;

import java.util.Locale;

/**
 * Durations as a clock: "m:ss" under an hour ("3:07"), "h:mm:ss" from an hour on ("1:02:09").
 */
public class TimeFormatter {

    private TimeFormatter() {
    }

    public static String formatPlayTime(int millis) {
        // A negative duration counts as zero ("0:00"), and leftover milliseconds are dropped, so
        // 999 also gives "0:00".
        int totalSeconds = Math.max(millis, 0) / 1000;
        // 3,729,000 ms gives 3729 s: 1 hour, 2 minutes, 9 seconds, so "1:02:09".
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
