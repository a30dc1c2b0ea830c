/*
 * Click listener that opens the fragment's more menu, passing along the clicked view; create binds
 * the fragment once.
 */
package com.naver.plug.cafe.ui.article;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {
    private final ArticleFragmentView fragment;

    private ViewClickListener(ArticleFragmentView fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ArticleFragmentView fragment) {
        return new ViewClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.showMoreMenu(v);
    }
}
