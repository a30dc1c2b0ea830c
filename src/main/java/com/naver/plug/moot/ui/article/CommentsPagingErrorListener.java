/*
 * Error listener for loading further comment pages. Each error reaches
 * onErrorResponseCommentsForPaging, a separate handler from the onErrorResponseComments that
 * CommentsErrorListener calls.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class CommentsPagingErrorListener implements ApiErrorListener {

    private final MootArticleFragmentView fragmentView;

    private CommentsPagingErrorListener(final MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    /**
     * Each call creates a new listener.
     */
    public static ApiErrorListener create(final MootArticleFragmentView fragmentView) {
        return new CommentsPagingErrorListener(fragmentView);
    }

    @Override
    public void onError(final PlugError error) {
        fragmentView.onErrorResponseCommentsForPaging(error);
    }
}
