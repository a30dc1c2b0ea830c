package com.naver.plug.cafe.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks again and again on the main thread, each at its own period, until cancelled. A task
 * first runs one period after it is added.
 */
public class RepeatingTimer {
    /**
     * Tied to the main looper, so every task runs on the main thread whichever thread called
     * repeat().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> ticks = new ArrayList<>();

    /** Adds a task that runs every periodMillis; tasks added earlier keep running. */
    public void repeat(final long periodMillis, final Runnable task) {
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                // Posted again before running, so a task that calls cancelAll() also stops itself.
                handler.postDelayed(this, periodMillis);
                task.run();
            }
        };
        // Kept so cancelAll() can remove every pending post; a task that is never cancelled keeps
        // running.
        ticks.add(tick);
        handler.postDelayed(tick, periodMillis);
    }

    /** Stops every task; the timer can be given new tasks afterwards. */
    public void cancelAll() {
        for (Runnable tick : ticks) {
            // removeCallbacks drops only posts not yet run; a tick already running still posts
            // again unless the list is cleared first.
            handler.removeCallbacks(tick);
        }
        ticks.clear();
    }
}
