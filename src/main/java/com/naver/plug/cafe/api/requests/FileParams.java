package com.naver.plug.cafe.api.requests;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The form parameters that carry a file, or a part of it: its name and its bytes in Base64, since
 * a request sends only form parameters.
 */
class FileParams {

    /**
     * The whole file, read into memory at once.
     */
    static Map<String, String> of(File file) {
        return of(file, 0, (int) file.length());
    }

    /** The size bytes of the file from start on. */
    static Map<String, String> of(File file, long start, int size) {
        byte[] bytes = new byte[size];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            // readFully throws EOFException if fewer than size bytes follow start, so a short file
            // fails instead of being padded with zeros.
            in.readFully(bytes);
        } catch (IOException e) {
            // Unchecked, so the request factories that build these maps need not declare
            // IOException.
            throw new UncheckedIOException(e);
        }
        Map<String, String> params = new HashMap<>();
        params.put("fileName", file.getName());
        // NO_WRAP keeps the Base64 text free of line breaks inside the parameter value.
        params.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
        return params;
    }
}
