package com.naver.plug.moot.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Lounge image URLs. The image server gives an image in the size named by the URL's "type" query
 * parameter, e.g. "https://img.example/a.jpg?type=w720", and the original without one.
 */
public class ImageUrlBuilder {
    private static final String TYPE = "type";

    private ImageUrlBuilder() {
    }

    /** The URL of the original image: the url without its "type". Null or empty stays as it is. */
    public static String build(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // A URL with no size is returned unchanged, not rebuilt.
        if (uri.getQueryParameter(TYPE) == null) {
            return url;
        }
        // Every other parameter comes back with all its values. For example, "a.jpg?type=w720&x=1"
        // gives "a.jpg?x=1".
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!TYPE.equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    /** The URL of the image in the given size, in place of any size the url asked for. */
    public static String withMediaType(String url, MootAccount mediaType) {
        String original = build(url);
        if (TextUtils.isEmpty(original)) {
            return original;
        }
        // The size is appended last. For example, "a.jpg?type=w720" with VIEWER_IMAGE gives
        // "a.jpg?type=w1280".
        return Uri.parse(original).buildUpon().appendQueryParameter(TYPE, mediaType.type).build().toString();
    }
}
