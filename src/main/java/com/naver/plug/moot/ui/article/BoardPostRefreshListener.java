/*
 * Volley success listener for a post refresh. It casts the raw response to MootBoardPostResponse
 * and passes it, with the runnable captured at creation, to onRefreshBoardPost.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardPostRefreshListener implements Response.Listener {

    private final MootArticleFragmentView fragmentView;

    /**
     * Passed through unchanged; what happens to it is decided by onRefreshBoardPost.
     */
    private final Runnable runnable;

    private BoardPostRefreshListener(final MootArticleFragmentView fragmentView, final Runnable runnable) {
        this.fragmentView = fragmentView;
        this.runnable = runnable;
    }

    public static Response.Listener create(final MootArticleFragmentView fragmentView, final Runnable runnable) {
        return new BoardPostRefreshListener(fragmentView, runnable);
    }

    /**
     * Response.Listener is used without a type argument, so the response arrives as Object; a body
     * of any other type fails the cast with ClassCastException.
     */
    @Override
    public void onResponse(final Object response) {
        fragmentView.onRefreshBoardPost(runnable, (MootResponses.MootBoardPostResponse) response);
    }
}
