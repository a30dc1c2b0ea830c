/*
 * Success listener for a page of comments. The response, cast to MootBoardPostCommentsResponse,
 * goes to onLoadBoardPostCommentsForPaging together with the scroll flag fixed at creation.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class CommentsPagingResponseListener implements Response.Listener {

    private final MootArticleFragmentView fragmentView;

    /**
     * Passed through as given; what it changes is decided by the view method that receives it.
     */
    private final boolean scroll;

    private CommentsPagingResponseListener(final MootArticleFragmentView fragmentView, final boolean scroll) {
        this.fragmentView = fragmentView;
        this.scroll = scroll;
    }

    public static Response.Listener create(final MootArticleFragmentView fragmentView, final boolean scroll) {
        return new CommentsPagingResponseListener(fragmentView, scroll);
    }

    @Override
    public void onResponse(final Object response) {
        fragmentView.onLoadBoardPostCommentsForPaging(scroll, (MootResponses.MootBoardPostCommentsResponse) response);
    }
}
