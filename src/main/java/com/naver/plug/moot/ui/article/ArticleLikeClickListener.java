/*
 * Click listener that hands every click, together with the clicked view, to the host's
 * onClickLike.
 */
package com.naver.plug.moot.ui.article;

import android.view.View;

final class ArticleLikeClickListener implements View.OnClickListener {

    private final ArticleFragmentHost host;

    private ArticleLikeClickListener(final ArticleFragmentHost host) {
        this.host = host;
    }

    /**
     * Each call returns a new instance bound to the given host.
     */
    public static View.OnClickListener create(final ArticleFragmentHost host) {
        return new ArticleLikeClickListener(host);
    }

    @Override
    public void onClick(final View view) {
        host.onClickLike(view);
    }
}
