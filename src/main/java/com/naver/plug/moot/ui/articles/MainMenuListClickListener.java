package com.naver.plug.moot.ui.articles;

import android.view.View;

/**
 * The tab bar's menu list button: opens the post list of the checked tab's board.
 */
final class MainMenuListClickListener implements View.OnClickListener {
    private final MootArticlesMainFragmentView view;

    private MainMenuListClickListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    static View.OnClickListener create(MootArticlesMainFragmentView view) {
        return new MainMenuListClickListener(view);
    }

    @Override
    public void onClick(View clicked) {
        // The clicked view goes on unchanged, and all the handling lives in the main view's static
        // handler.
        MootArticlesMainFragmentView.onMenuListClick(view, clicked);
    }
}
