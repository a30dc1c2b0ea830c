package com.naver.plug.cafe.util;

/**
 * String tests.
 */
public class StringUtil {

    private StringUtil() {
    }

    /** True for null, empty, and whitespace-only strings. */
    public static boolean isBlank(String text) {
        // trim() strips only characters up to U+0020, so a string of ideographic spaces is not
        // blank.
        return text == null || text.trim().isEmpty();
    }
}
