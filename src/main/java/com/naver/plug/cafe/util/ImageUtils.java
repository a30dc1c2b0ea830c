package com.naver.plug.cafe.util;

/**
 * Image URL helpers.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Makes a URL loadable: surrounding spaces are dropped, a scheme-relative "//host/a.png"
     * becomes "https://host/a.png", and null becomes "" (so the image view shows its placeholder).
     */
    public static String normalize(String url) {
        if (url == null) {
            return "";
        }
        // Trimming first lets " //host/a.png" get the scheme too.
        String trimmed = url.trim();
        // Only a leading "//" is changed; a URL that already has a scheme stays as it is.
        return trimmed.startsWith("//") ? "https:" + trimmed : trimmed;
    }
}
