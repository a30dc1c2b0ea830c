/*
 * Error callback for reload's first-page request. It hides the tab bar's progress and passes the
 * error to each loader listener with a null response; the all-media view shows such results as an
 * error.
 */
package com.naver.plug.moot.ui.media;

import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class MediaRefreshErrorListener implements ApiErrorListener {
    private final MediaListLoader loader;

    private MediaRefreshErrorListener(MediaListLoader loader) {
        this.loader = loader;
    }

    static ApiErrorListener create(MediaListLoader loader) {
        return new MediaRefreshErrorListener(loader);
    }

    @Override
    public void onError(PlugError error) {
        TabsHelper.hideTabsProgress();

        // items stay empty after reload cleared them, so the next markResumed reloads.
        this.loader.notifyListeners(null, error);
    }

}
