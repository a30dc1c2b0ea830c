/*
 * Holds one shared, stateless click handler that forwards every click, with the clicked view, to
 * the static MootProfileArticlesFragmentView.onMyArticlesClicked.
 */
package com.naver.plug.moot.ui.profile;

import android.view.View;

final class ArticlesClickListener implements View.OnClickListener {

    private static final ArticlesClickListener INSTANCE = new ArticlesClickListener();

    private ArticlesClickListener() {}

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        MootProfileArticlesFragmentView.onMyArticlesClicked(v);
    }

}
