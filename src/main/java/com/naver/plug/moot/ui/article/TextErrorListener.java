/*
 * Keeps the host given at creation and forwards each PlugError to that host's
 * onErrorResponseTranslatePost.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

/**
 * Reports errors of the post translation request to the host.
 */
final class TextErrorListener implements ApiErrorListener {

    private final ArticleFragmentHost host;

    private TextErrorListener(final ArticleFragmentHost host) {
        this.host = host;
    }

    /**
     * Each call creates a new listener, so no instance is shared between requests.
     */
    public static ApiErrorListener create(final ArticleFragmentHost host) {
        return new TextErrorListener(host);
    }

    @Override
    public void onError(final PlugError error) {
        host.onErrorResponseTranslatePost(error);
    }
}
