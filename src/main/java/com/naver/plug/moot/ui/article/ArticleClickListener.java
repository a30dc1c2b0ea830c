/*
 * A stateless click listener kept as one shared instance; every click passes the clicked view to
 * the static MootArticleFragmentView.openPoll.
 */
package com.naver.plug.moot.ui.article;

import android.view.View;

final class ArticleClickListener implements View.OnClickListener {

    private static final ArticleClickListener instance = new ArticleClickListener();

    private ArticleClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        MootArticleFragmentView.openPoll(v);
    }
}
