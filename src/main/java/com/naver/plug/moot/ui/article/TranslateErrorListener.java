/*
 * Error listener that forwards each PlugError to the host's onErrorResponseTranslateText.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class TranslateErrorListener implements ApiErrorListener {

    private final ArticleFragmentHost host;

    private TranslateErrorListener(final ArticleFragmentHost host) {
        this.host = host;
    }

    /**
     * Each call creates a new instance bound to the given host.
     */
    public static ApiErrorListener create(final ArticleFragmentHost host) {
        return new TranslateErrorListener(host);
    }

    @Override
    public void onError(final PlugError error) {
        host.onErrorResponseTranslateText(error);
    }
}
