/*
 * Passes every error from the comment list request to the fragment view's onErrorResponseComments.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class CommentsErrorListener implements ApiErrorListener {

    private final MootArticleFragmentView fragmentView;

    private CommentsErrorListener(final MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    /**
     * Returns a new listener for each call.
     */
    public static ApiErrorListener create(final MootArticleFragmentView fragmentView) {
        return new CommentsErrorListener(fragmentView);
    }

    @Override
    public void onError(final PlugError error) {
        fragmentView.onErrorResponseComments(error);
    }
}
