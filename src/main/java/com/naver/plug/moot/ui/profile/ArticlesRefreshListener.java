/*
 * Links a SwipeRefreshLayout pull-to-refresh gesture to one articles view. The view given to
 * create is stored, and its onRefreshPersonalArticles runs on each refresh.
 */
package com.naver.plug.moot.ui.profile;

import android.support.v4.widget.SwipeRefreshLayout;

final class ArticlesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MootProfileArticlesFragmentView articlesView;

    private ArticlesRefreshListener(MootProfileArticlesFragmentView articlesView) {
        this.articlesView = articlesView;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(MootProfileArticlesFragmentView articlesView) {
        return new ArticlesRefreshListener(articlesView);
    }

    @Override
    public void onRefresh() {
        articlesView.onRefreshPersonalArticles();
    }

}
