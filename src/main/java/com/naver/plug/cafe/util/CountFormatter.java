package com.naver.plug.cafe.util;

import android.content.Context;

import java.text.NumberFormat;

/**
 * Counts as shown on screen: grouped in the user's locale ("12,345") and capped, so a count above
 * the cap shows as the cap with a plus ("999+").
 */
public class CountFormatter {

    private CountFormatter() {
    }

    public static String formatCount(Context context, int count) {
        // No int is above Integer.MAX_VALUE, so this form never adds a plus.
        return formatCount(context, count, Integer.MAX_VALUE);
    }

    public static String formatCount(Context context, int count, int max) {
        NumberFormat format = NumberFormat.getIntegerInstance(context.getResources().getConfiguration().locale);
        // Only a count strictly above max gets the plus. With max 999, 999 shows as "999" and 1000
        // as "999+".
        return count > max ? format.format(max) + "+" : format.format(count);
    }

    /** A mentioned member's name as it appears in a comment, e.g. "@name". */
    public static String formatMention(String name) {
        return "@" + name;
    }

    /** Whether the text ends with the suffix, ignoring case (".GIF" ends with ".gif"). */
    public static boolean endsWith(String text, String suffix) {
        // Lower-cases with the default locale; a null text or suffix throws.
        return text.toLowerCase().endsWith(suffix.toLowerCase());
    }
}
