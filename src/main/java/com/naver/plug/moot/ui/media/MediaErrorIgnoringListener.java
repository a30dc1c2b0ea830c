package com.naver.plug.moot.ui.media;

import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

/**
 * One shared listener for page-load errors; it only hides the tab bar's spinner and tells no listener, so a
 * failed page leaves the list as it is.
 */
final class MediaErrorIgnoringListener implements ApiErrorListener {
    private static final MediaErrorIgnoringListener INSTANCE = new MediaErrorIgnoringListener();

    private MediaErrorIgnoringListener() {
    }

    static ApiErrorListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onError(PlugError error) {
        // ignore
        TabsHelper.hideTabsProgress();
    }
}
