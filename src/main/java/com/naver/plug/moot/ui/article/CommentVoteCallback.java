/*
 * Vote result callback bound to one comment. The boolean result from CallbackUtils is forwarded,
 * together with that comment, to the fragment view's onCommentVoteResult.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.cafe.util.CallbackUtils;
import com.naver.plug.moot.model.comment.Comment;

final class CommentVoteCallback implements CallbackUtils.CommentVoteResultCallback {

    private final MootArticleFragmentView fragmentView;

    /**
     * The comment the vote was made on, kept so the result can be matched to it.
     */
    private final Comment comment;

    private CommentVoteCallback(final MootArticleFragmentView fragmentView, final Comment comment) {
        this.fragmentView = fragmentView;
        this.comment = comment;
    }

    /**
     * Each call builds a new callback bound to the given view and comment.
     */
    public static CallbackUtils.CommentVoteResultCallback create(final MootArticleFragmentView fragmentView, final Comment comment) {
        return new CommentVoteCallback(fragmentView, comment);
    }

    @Override
    public void onResult(final boolean result) {
        fragmentView.onCommentVoteResult(comment, result);
    }
}
