/*
 * Links a SwipeRefreshLayout pull gesture to the fragment view: each refresh callback calls
 * onTriggerRefresh on the view it holds.
 */
package com.naver.plug.moot.ui.article;

import android.support.v4.widget.SwipeRefreshLayout;

final class ArticleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MootArticleFragmentView fragmentView;

    private ArticleRefreshListener(final MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    /**
     * Returns a new listener bound to the given view.
     */
    public static SwipeRefreshLayout.OnRefreshListener create(final MootArticleFragmentView fragmentView) {
        return new ArticleRefreshListener(fragmentView);
    }

    @Override
    public void onRefresh() {
        fragmentView.onTriggerRefresh();
    }
}
