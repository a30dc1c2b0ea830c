/*
 * Action callback that calls onClickReport on the fragment view and passes along the
 * PlugFragmentManager captured at creation.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

final class ArticleViewCallback implements PlugFragmentManager.ActionCallback {

    private final MootArticleFragmentView fragmentView;
    /**
     * Held only so it can be handed to onClickReport when the action fires.
     */
    private final PlugFragmentManager callback;

    private ArticleViewCallback(final MootArticleFragmentView fragmentView, final PlugFragmentManager callback) {
        this.fragmentView = fragmentView;
        this.callback = callback;
    }

    /**
     * Both arguments are stored as given; each call builds a new callback.
     */
    public static PlugFragmentManager.ActionCallback create(final MootArticleFragmentView fragmentView, final PlugFragmentManager callback) {
        return new ArticleViewCallback(fragmentView, callback);
    }

    @Override
    public void onAction() {
        fragmentView.onClickReport(callback);
    }
}
