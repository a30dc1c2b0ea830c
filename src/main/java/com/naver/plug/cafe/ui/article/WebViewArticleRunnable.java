/*
 * Runnable bound to one view through create; each run() calls the static
 * WebViewArticleFragmentView.handleRun with that view.
 */
package com.naver.plug.cafe.ui.article;

final class WebViewArticleRunnable implements Runnable {
    private final WebViewArticleFragmentView view;

    private WebViewArticleRunnable(WebViewArticleFragmentView view) {
        this.view = view;
    }

    public static Runnable create(WebViewArticleFragmentView view) {
        return new WebViewArticleRunnable(view);
    }

    @Override
    public void run() {
        WebViewArticleFragmentView.handleRun(view);
    }
}
