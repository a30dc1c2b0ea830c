/*
 * Success callback for reload's first-page request. It hides the tab progress and stores the page
 * as lastResponse, whose paging drives later next-page requests and the duplicate check. It then
 * replaces the loader's items with the page data and tells the listeners.
 */
package com.naver.plug.moot.ui.media;

import com.android.volley.Response;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.moot.api.response.MootResponses;

final class MediaRefreshResponseListener implements Response.Listener<MootResponses.MootMediaResponse> {
    private final MediaListLoader loader;

    private MediaRefreshResponseListener(MediaListLoader loader) {
        this.loader = loader;
    }

    static Response.Listener<MootResponses.MootMediaResponse> create(MediaListLoader loader) {
        return new MediaRefreshResponseListener(loader);
    }

    @Override
    public void onResponse(MootResponses.MootMediaResponse response) {

        TabsHelper.hideTabsProgress();

        // Stored before notifying, so a listener that redraws and calls getItem already sees the
        // new paging.
        this.loader.lastResponse = response;

        this.loader.items = response.data;
        this.loader.notifyListeners(response, null);
    }
}
