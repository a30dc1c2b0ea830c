/*
 * A Volley success listener for a flag request. create captures the fragment view and the flagged
 * value that was sent, and onResponse passes both, with the response, to onFlagResultSucceeded.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class ArticleFlaggedResponseListener implements Response.Listener<MootResponses.NullResponse> {

    final private MootArticleFragmentView fragmentView;
    /**
     * This value is fixed when the listener is created, so the callback reports the value of its
     * own request even if another flag request has been sent since.
     */
    final private boolean flagged;

    private ArticleFlaggedResponseListener(MootArticleFragmentView fragmentView, boolean flagged) {
        this.fragmentView = fragmentView;
        this.flagged = flagged;
    }

    public static Response.Listener<MootResponses.NullResponse> create(MootArticleFragmentView fragmentView,
                                                                       boolean flagged) {
        return new ArticleFlaggedResponseListener(fragmentView, flagged);
    }

    @Override
    public void onResponse(MootResponses.NullResponse response) {
        fragmentView.onFlagResultSucceeded(flagged, response);
    }
}
