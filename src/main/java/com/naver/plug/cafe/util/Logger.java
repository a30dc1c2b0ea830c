package com.naver.plug.cafe.util;

import android.util.Log;

/**
 * A tagged logger over android.util.Log; one per class, made with {@link #getLogger(String)}.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void log(String message) {
        // Info level, unlike debug(), so these lines show in an info-filtered log.
        Log.i(tag, message);
    }

    /**
     * The message is a format string only when arguments are given, so a message with a '%' and
     * no arguments is logged as it is.
     */
    public void debug(String message, Object... args) {
        Log.d(tag, args.length == 0 ? message : String.format(message, args));
    }

    public void error(Throwable throwable) {
        // getMessage() can be null, and String.valueOf turns that into "null", so a throwable
        // without a message still logs.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
