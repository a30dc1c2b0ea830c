package com.naver.plug.moot.ui.media;

import com.android.volley.Response;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.moot.api.response.MootResponses;

import java.util.Map;

/**
 * Appends one page of media to the loader and keeps its paging for the next request.
 */
final class MediaPageResponseListener implements Response.Listener<MootResponses.MootMediaResponse> {
    private final MediaListLoader loader;

    private MediaPageResponseListener(MediaListLoader loader) {
        this.loader = loader;
    }

    static Response.Listener<MootResponses.MootMediaResponse> create(MediaListLoader loader) {
        return new MediaPageResponseListener(loader);
    }

    @Override
    public void onResponse(MootResponses.MootMediaResponse response) {

        TabsHelper.hideTabsProgress();

        Map<String, String> responseParam = response.paging.getNextPageParams();
        Map<String, String> lastParam = this.loader.lastResponse.paging.getNextPageParams();

        // A page whose next "mediaNo" equals the stored one is taken as already added and skipped,
        // and so is any page once the stored paging has no next page. A null next-params map
        // means the last page, which is appended like the others.
        if (lastParam != null && (responseParam == null || responseParam.get("mediaNo").equals(lastParam.get("mediaNo")) == false)) {
            this.loader.items.addAll(response.data);
            this.loader.notifyListeners(response, null);
        }

        // Stored even when the page was skipped, so the paging is kept up to date.
        this.loader.lastResponse = response;
    }
}
