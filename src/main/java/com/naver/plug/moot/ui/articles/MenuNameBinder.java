/*
 * A board-loaded callback that keeps the list fragment and its header view. When BoardLoader
 * delivers a board, which it does only for a successful lookup, all three go to the static
 * MootArticlesFragmentView.bindMenuName.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;

import com.naver.plug.moot.model.lounge.Board;

/**
 * Shows the loaded board's name in the list header.
 */
final class MenuNameBinder implements BoardLoader.OnBoardLoadedListener {
    private final MootArticlesFragmentView view;
    private final View header;

    private MenuNameBinder(MootArticlesFragmentView view, View header) {
        this.view = view;
        this.header = header;
    }

    static BoardLoader.OnBoardLoadedListener create(MootArticlesFragmentView view, View header) {
        return new MenuNameBinder(view, header);
    }

    @Override
    public void onBoardLoaded(Board board) {
        MootArticlesFragmentView.bindMenuName(view, header, board);
    }
}
