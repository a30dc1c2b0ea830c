package com.naver.plug.cafe.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri helpers.
 */
public class UriUtils {

    private UriUtils() {
    }

    /**
     * The file path behind a file: or content: Uri; null when the provider gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri already holds the path, so the resolver is not asked.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The provider is asked only for the DATA column; a provider that lacks it gives index -1.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A null answer comes from an empty cursor or a missing column.
            return cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
        } finally {
            // Closed on every return, so the cursor is not leaked.
            cursor.close();
        }
    }
}
