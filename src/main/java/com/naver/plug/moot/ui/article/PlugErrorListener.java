/*
 * Shared error listener that hands every PlugError to the static onPlugError of
 * MootArticleFragmentView.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class PlugErrorListener implements ApiErrorListener {

    /**
     * Stateless, so one instance built at class load is reused everywhere.
     */
    private static final PlugErrorListener instance = new PlugErrorListener();

    private PlugErrorListener() {

    }

    public static ApiErrorListener getInstance() {
        return instance;
    }

    @Override
    public void onError(final PlugError error) {
        MootArticleFragmentView.onPlugError(error);
    }
}
