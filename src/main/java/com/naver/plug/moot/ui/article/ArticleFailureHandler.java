/*
 * An error listener bound to one fragment view. Each call to create builds a new one, and onError
 * routes the request's PlugError to that view's onReplyDeliveryFailed.
 * ArticleReplyResponseListener handles the success side of the same call.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class ArticleFailureHandler implements ApiErrorListener {

    private final MootArticleFragmentView fragmentView;

    private ArticleFailureHandler(MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static ApiErrorListener create(MootArticleFragmentView fragmentView) {
        return new ArticleFailureHandler(fragmentView);
    }

    @Override
    public void onError(PlugError error) {
        fragmentView.onReplyDeliveryFailed(error);
    }
}
