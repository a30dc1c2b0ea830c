/*
 * Sends errors from comment requests to the CommentEventListener given at creation, through its
 * onErrorResponse.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class CommentErrorListener implements ApiErrorListener {

    private final MootArticleFragmentView.CommentEventListener owner;

    private CommentErrorListener(final MootArticleFragmentView.CommentEventListener owner) {
        this.owner = owner;
    }

    /**
     * The owner is the comment event listener, not the fragment view itself; each call makes a new
     * instance.
     */
    public static ApiErrorListener create(final MootArticleFragmentView.CommentEventListener owner) {
        return new CommentErrorListener(owner);
    }

    @Override
    public void onError(final PlugError error) {
        owner.onErrorResponse(error);
    }
}
