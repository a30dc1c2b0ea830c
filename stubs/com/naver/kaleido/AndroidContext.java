package com.naver.kaleido;

import android.app.Application;

/**
 * Stand-in for the realtime-sync library's wrapper of the Android application, which
 * {@link KaleidoManager#init(AndroidContext)} takes. The in-memory store needs nothing from it; it
 * only carries the application.
 */
public class AndroidContext {
    final Application application;

    public AndroidContext(Application application) {
        this.application = application;
    }
}
