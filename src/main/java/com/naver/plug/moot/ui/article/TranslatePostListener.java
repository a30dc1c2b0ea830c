/*
 * Success listener for the post translation request: the response, cast to MootTranslatePost, is
 * passed to the host's onResponseTranslatePost.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class TranslatePostListener implements Response.Listener {

    private final ArticleFragmentHost host;

    private TranslatePostListener(final ArticleFragmentHost host) {
        this.host = host;
    }

    /**
     * Each call returns a new listener bound to the given host.
     */
    public static Response.Listener create(final ArticleFragmentHost host) {
        return new TranslatePostListener(host);
    }

    @Override
    public void onResponse(final Object response) {
        host.onResponseTranslatePost((MootResponses.MootTranslatePost) response);
    }
}
