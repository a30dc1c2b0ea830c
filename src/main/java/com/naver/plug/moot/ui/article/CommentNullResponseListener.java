/*
 * Success listener for comment requests whose body is a NullResponse: the cast response goes to
 * the owner's onResponse.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class CommentNullResponseListener implements Response.Listener {

    private final MootArticleFragmentView.CommentEventListener owner;

    private CommentNullResponseListener(final MootArticleFragmentView.CommentEventListener owner) {
        this.owner = owner;
    }

    public static Response.Listener create(final MootArticleFragmentView.CommentEventListener owner) {
        return new CommentNullResponseListener(owner);
    }

    /**
     * The listener type is raw, so a response that is not a NullResponse fails the cast.
     */
    @Override
    public void onResponse(final Object response) {
        owner.onResponse((MootResponses.NullResponse) response);
    }
}
