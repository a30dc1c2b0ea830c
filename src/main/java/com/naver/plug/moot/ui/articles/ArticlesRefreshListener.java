package com.naver.plug.moot.ui.articles;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on the board list: loads the board's first page again.
 */
final class ArticlesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MootArticlesFragmentView view;

    private ArticlesRefreshListener(MootArticlesFragmentView view) {
        this.view = view;
    }

    static SwipeRefreshLayout.OnRefreshListener create(MootArticlesFragmentView view) {
        return new ArticlesRefreshListener(view);
    }

    @Override
    public void onRefresh() {
        // Hands the pull straight to the board list. The refresh indicator is left to it.
        MootArticlesFragmentView.onRefresh(view);
    }
}
