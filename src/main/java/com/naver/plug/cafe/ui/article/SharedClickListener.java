package com.naver.plug.cafe.ui.article;

import android.view.View;

/**
 * Stateless singleton; every click is routed to the static ArticleFragmentView.onBackClick().
 */
final class SharedClickListener implements View.OnClickListener {
    private static final SharedClickListener INSTANCE = new SharedClickListener();

    private SharedClickListener() {
    }

    public static View.OnClickListener instance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        ArticleFragmentView.onBackClick(v);
    }

}
