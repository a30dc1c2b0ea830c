/*
 * Forwards a swipe-to-refresh gesture to the article fragment's page refresh. create binds the
 * fragment once, and every refresh callback goes to that same fragment.
 */
package com.naver.plug.cafe.ui.article;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ArticleFragmentView fragment;

    private RefreshListener(ArticleFragmentView fragment) {
        this.fragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ArticleFragmentView fragment) {
        return new RefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        fragment.onPageRefresh();
    }

}
