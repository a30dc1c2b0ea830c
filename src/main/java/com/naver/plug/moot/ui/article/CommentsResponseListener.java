/*
 * Success listener for the comment list. It casts the response to MootBoardPostCommentsResponse
 * and calls onLoadBoardPostComments; unlike the paging listener, it passes no scroll flag.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class CommentsResponseListener implements Response.Listener {

    private final MootArticleFragmentView fragmentView;

    private CommentsResponseListener(final MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static Response.Listener create(final MootArticleFragmentView fragmentView) {
        return new CommentsResponseListener(fragmentView);
    }

    /**
     * A response body of any other type fails the cast with ClassCastException.
     */
    @Override
    public void onResponse(final Object response) {
        fragmentView.onLoadBoardPostComments((MootResponses.MootBoardPostCommentsResponse) response);
    }
}
