package com.naver.plug.cafe.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming sooner than the interval after the last one it
 * passed, so a double tap does not open a screen or send a request twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    /**
     * Clicks within 600 ms of the last passed click are dropped.
     */
    private static final int DEFAULT_INTERVAL_MILLIS = 600;

    private final int intervalMillis;
    private long lastClickTime;

    public SafeClickListener() {
        this(DEFAULT_INTERVAL_MILLIS);
    }

    public SafeClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        // elapsedRealtime() keeps counting and ignores wall-clock changes, so setting the device
        // time cannot unblock or block a click.
        long now = SystemClock.elapsedRealtime();
        // lastClickTime is 0 only before the first passed click, so the first click always goes
        // through.
        if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
