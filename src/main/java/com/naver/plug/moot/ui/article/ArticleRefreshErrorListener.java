/*
 * Error listener for the post refresh request. Each error goes to the fragment view's
 * onErrorResponseForRefresh, a separate handler from the onErrorResponse that ArticleErrorListener
 * calls.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class ArticleRefreshErrorListener implements ApiErrorListener {

    private final MootArticleFragmentView fragmentView;

    private ArticleRefreshErrorListener(final MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    /**
     * Returns a new instance for each call.
     */
    public static ApiErrorListener create(final MootArticleFragmentView fragmentView) {
        return new ArticleRefreshErrorListener(fragmentView);
    }

    @Override
    public void onError(final PlugError error) {
        fragmentView.onErrorResponseForRefresh(error);
    }
}
