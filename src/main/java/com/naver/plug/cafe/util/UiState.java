package com.naver.plug.cafe.util;

import android.os.Looper;

/**
 * Whether the UI can be touched from where the code runs now.
 */
public class UiState {

    private UiState() {
    }

    /**
     * A progress dialog can only be made on the main thread, so it is skipped when the caller
     * runs on another one.
     */
    public static boolean shouldSkipProgress() {
        // A thread without a looper has myLooper() null, so it too counts as off the main thread.
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
