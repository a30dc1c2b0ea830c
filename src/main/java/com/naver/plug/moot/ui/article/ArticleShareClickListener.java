/*
 * Click listener that passes every click, together with the clicked view, to the host's
 * onClickShare.
 */
package com.naver.plug.moot.ui.article;

import android.view.View;

final class ArticleShareClickListener implements View.OnClickListener {

    private final ArticleFragmentHost host;

    private ArticleShareClickListener(final ArticleFragmentHost host) {
        this.host = host;
    }

    /**
     * Each call returns a new instance bound to the given host.
     */
    public static View.OnClickListener create(final ArticleFragmentHost host) {
        return new ArticleShareClickListener(host);
    }

    @Override
    public void onClick(final View view) {
        host.onClickShare(view);
    }
}
