/*
 * Forwards every API error to the fragment view it was built with, by calling that view's
 * onErrorResponse.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class ArticleErrorListener implements ApiErrorListener {

    private final MootArticleFragmentView fragmentView;

    private ArticleErrorListener(final MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    /**
     * The constructor is private, so instances come only from this factory, one per call.
     */
    public static ApiErrorListener create(final MootArticleFragmentView fragmentView) {
        return new ArticleErrorListener(fragmentView);
    }

    @Override
    public void onError(final PlugError error) {
        fragmentView.onErrorResponse(error);
    }
}
