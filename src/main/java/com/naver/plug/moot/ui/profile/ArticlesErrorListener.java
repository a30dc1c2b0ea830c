/*
 * Turns a request's error callback into a call on one articles view. Each instance keeps the view
 * passed to create and hands every PlugError to that view's onBoardPostsResponseError.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class ArticlesErrorListener implements ApiErrorListener {

    private final MootProfileArticlesFragmentView articlesView;

    private ArticlesErrorListener(MootProfileArticlesFragmentView articlesView) {
        this.articlesView = articlesView;
    }

    public static ApiErrorListener create(MootProfileArticlesFragmentView articlesView) {
        return new ArticlesErrorListener(articlesView);
    }

    @Override
    public void onError(PlugError error) {
        articlesView.onBoardPostsResponseError(error);
    }

}
