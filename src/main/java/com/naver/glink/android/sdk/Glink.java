package com.naver.glink.android.sdk;

/**
 * The SDK's entry point for the host app.
 */
public class Glink {

    /** Hears the end of a sign-in. */
    public interface OnLoggedInListener {
        void onLoggedIn(boolean success);
    }
}
