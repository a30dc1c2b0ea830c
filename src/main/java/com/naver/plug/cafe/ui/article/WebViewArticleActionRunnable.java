package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

/**
 * Action callback that forwards to runFragmentAction with the view and the PlugFragmentManager
 * captured at creation; both are fixed for the callback's life.
 */
final class WebViewArticleActionRunnable implements PlugFragmentManager.ActionCallback {

    private final WebViewArticleFragmentView view;
    private final PlugFragmentManager manager;

    private WebViewArticleActionRunnable(WebViewArticleFragmentView view, PlugFragmentManager manager) {
        this.view = view;
        this.manager = manager;
    }

    public static PlugFragmentManager.ActionCallback create(WebViewArticleFragmentView view, PlugFragmentManager manager) {
        return new WebViewArticleActionRunnable(view, manager);
    }

    @Override
    public void onAction() {
        WebViewArticleFragmentView.runFragmentAction(view, manager);
    }
}
