/*
 * Success listener for loading a post: the response is cast to MootBoardPostResponse and handed to
 * the fragment view's onLoadBoardPost.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardPostResponseListener implements Response.Listener {

    private final MootArticleFragmentView fragmentView;

    private BoardPostResponseListener(final MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static Response.Listener create(final MootArticleFragmentView fragmentView) {
        return new BoardPostResponseListener(fragmentView);
    }

    /**
     * The cast assumes the request produced a MootBoardPostResponse; any other type throws
     * ClassCastException.
     */
    @Override
    public void onResponse(final Object response) {
        fragmentView.onLoadBoardPost((MootResponses.MootBoardPostResponse) response);
    }
}
