package com.naver.plug.cafe.ui.article;

import android.view.View;

/**
 * Stateless click listener, so one shared instance serves every view; it forwards to onBackClick.
 */
final class WebViewArticleClickListener implements View.OnClickListener {

    private static final WebViewArticleClickListener INSTANCE = new WebViewArticleClickListener();

    private WebViewArticleClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        WebViewArticleFragmentView.onBackClick(v);
    }
}
