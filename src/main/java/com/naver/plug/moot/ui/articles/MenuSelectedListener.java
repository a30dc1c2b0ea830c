/*
 * A menu chooser callback that wraps a MootArticlesFragmentView.MenuChooserOpener. The Menu picked
 * in the dialog is passed, with that opener, to the static MenuChooserOpener.onMenuSelected, which
 * switches the list to that board.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleMenuDialog;

/**
 * The board chosen in the menu chooser becomes the board list's board.
 */
final class MenuSelectedListener implements ArticleMenuDialog.MenuCallback {
    private final MootArticlesFragmentView.MenuChooserOpener listener;

    private MenuSelectedListener(MootArticlesFragmentView.MenuChooserOpener listener) {
        this.listener = listener;
    }

    static ArticleMenuDialog.MenuCallback create(MootArticlesFragmentView.MenuChooserOpener listener) {
        return new MenuSelectedListener(listener);
    }

    @Override
    public void onMenuSelected(Menu menu) {
        MootArticlesFragmentView.MenuChooserOpener.onMenuSelected(listener, menu);
    }
}
