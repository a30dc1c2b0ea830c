/*
 * Built only through create, since the constructor is private; each refresh gesture leads to one
 * onPageRefresh call on the same final view reference, and the listener keeps no other state.
 */
package com.naver.plug.cafe.ui.article;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Forwards a swipe-to-refresh gesture to WebViewArticleFragmentView.onPageRefresh for the view
 * given at creation.
 */
final class WebViewArticleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final WebViewArticleFragmentView view;

    private WebViewArticleRefreshListener(WebViewArticleFragmentView view) {
        this.view = view;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(WebViewArticleFragmentView view) {
        return new WebViewArticleRefreshListener(view);
    }

    @Override
    public void onRefresh() {
        WebViewArticleFragmentView.onPageRefresh(view);
    }
}
