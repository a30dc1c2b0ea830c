/*
 * Bridges the login prompt back into the streaming flow. A successful login calls
 * StreamingManager.startStreaming again with the same context and flag. A failed one calls
 * closeLiveSession, which closes the SDK only when startOnLogin is true.
 */
package com.naver.plug.cafe.ui.streaming;

import android.content.Context;

import com.naver.glink.android.sdk.Glink;

final class StreamingLoginListener implements Glink.OnLoggedInListener {
    private final Context context;
    private final boolean startOnLogin;

    private StreamingLoginListener(Context context,
                                   boolean startOnLogin) {
        this.context = context;
        this.startOnLogin = startOnLogin;
    }

    public static Glink.OnLoggedInListener create(Context context,
                                                  boolean startOnLogin) {
        return new StreamingLoginListener(context, startOnLogin);
    }

    @Override
    public void onLoggedIn(boolean success) {
        if (success) {
            StreamingManager.startStreaming(context, startOnLogin);
        } else {
            StreamingManager.closeLiveSession(startOnLogin);
        }
    }
}
