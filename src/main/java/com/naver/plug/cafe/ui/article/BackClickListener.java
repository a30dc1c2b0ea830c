package com.naver.plug.cafe.ui.article;

import android.view.View;

/**
 * Stateless singleton; every click is routed to the static ArticleFragmentView.onBackClick().
 */
final class BackClickListener implements View.OnClickListener {
    private static final BackClickListener INSTANCE = new BackClickListener();

    private BackClickListener() {
    }

    public static View.OnClickListener instance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        ArticleFragmentView.onBackClick(v);
    }

}
