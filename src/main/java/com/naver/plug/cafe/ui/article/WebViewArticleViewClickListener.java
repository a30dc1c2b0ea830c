package com.naver.plug.cafe.ui.article;

import android.view.View;

/**
 * Click listener bound to one WebViewArticleFragmentView; passes both that view and the clicked
 * View to onCommentWriteClick.
 */
final class WebViewArticleViewClickListener implements View.OnClickListener {
    private final WebViewArticleFragmentView view;

    private WebViewArticleViewClickListener(WebViewArticleFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(WebViewArticleFragmentView view) {
        return new WebViewArticleViewClickListener(view);
    }

    @Override
    public void onClick(View v) {
        WebViewArticleFragmentView.onCommentWriteClick(view, v);
    }
}
