/*
 * A click listener bound to one MootArticlesFragmentView. Each click goes, with the view that was
 * clicked, to the static MootArticlesFragmentView.onMenuListClick, which does the work.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;

/**
 * The header's menu list button: opens the board's post list.
 */
final class MenuListClickListener implements View.OnClickListener {
    private final MootArticlesFragmentView view;

    private MenuListClickListener(MootArticlesFragmentView view) {
        this.view = view;
    }

    static View.OnClickListener create(MootArticlesFragmentView view) {
        return new MenuListClickListener(view);
    }

    @Override
    public void onClick(View clicked) {
        MootArticlesFragmentView.onMenuListClick(view, clicked);
    }
}
