/*
 * A stateless error listener kept as one shared instance and holding no fragment reference; every
 * request error it receives is passed to the static MootArticleFragmentView.onRequestFailed.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class ArticleErrorLogger implements ApiErrorListener {

    private static final ArticleErrorLogger instance = new ArticleErrorLogger();

    private ArticleErrorLogger() {
    }

    public static ApiErrorListener getInstance() {
        return instance;
    }

    @Override
    public void onError(PlugError error) {
        MootArticleFragmentView.onRequestFailed(error);
    }

}
