/*
 * Success listener for posting a comment. It pairs the comment captured at creation with the
 * response, cast to MootCommentPostResponse, and passes both to the owner.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;

final class CommentPostListener implements Response.Listener {

    private final MootArticleFragmentView.CommentPostEventListener owner;
    /**
     * The comment tied to this request; it is handed back alongside the server response so both
     * reach the owner together.
     */
    private final Comment comment;

    private CommentPostListener(final MootArticleFragmentView.CommentPostEventListener owner, final Comment comment) {
        this.owner = owner;
        this.comment = comment;
    }

    /**
     * Each call builds a separate listener, so each request keeps its own comment.
     */
    public static Response.Listener create(final MootArticleFragmentView.CommentPostEventListener owner, final Comment comment) {
        return new CommentPostListener(owner, comment);
    }

    @Override
    public void onResponse(final Object response) {
        owner.onResponse(comment, (MootResponses.MootCommentPostResponse) response);
    }
}
