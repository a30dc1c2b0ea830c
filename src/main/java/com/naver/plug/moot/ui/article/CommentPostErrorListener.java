/*
 * Error listener for posting a comment; it passes each PlugError to the onErrorResponse of the
 * CommentPostEventListener owner.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class CommentPostErrorListener implements ApiErrorListener {

    private final MootArticleFragmentView.CommentPostEventListener owner;

    private CommentPostErrorListener(final MootArticleFragmentView.CommentPostEventListener owner) {
        this.owner = owner;
    }

    /**
     * Each call creates a new listener bound to the given owner.
     */
    public static ApiErrorListener create(final MootArticleFragmentView.CommentPostEventListener owner) {
        return new CommentPostErrorListener(owner);
    }

    @Override
    public void onError(final PlugError error) {
        owner.onErrorResponse(error);
    }
}
