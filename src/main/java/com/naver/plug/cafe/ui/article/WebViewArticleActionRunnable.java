package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

/**
 * Action callback that forwards to runFragmentAction with the view and the PlugFragmentManager
 * captured at creation; both are fixed for the callback's life.
 */
final class WebViewArticleActionRunnable implements PlugFragmentManager.ActionCallback {

    private final WebViewArticleFragmentView view;
    private final PlugFragmentManager item;

    private WebViewArticleActionRunnable(WebViewArticleFragmentView view, PlugFragmentManager item) {
        this.view = view;
        this.item = item;
    }

    public static PlugFragmentManager.ActionCallback create(WebViewArticleFragmentView view, PlugFragmentManager item) {
        return new WebViewArticleActionRunnable(view, item);
    }

    @Override
    public void onAction() {
        WebViewArticleFragmentView.runFragmentAction(view, item);
    }
}
