/*
 * A board-loaded callback that holds no state. Each board that BoardLoader delivers goes to the
 * static MootArticlesFragmentView.openBoardTab.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.moot.model.lounge.Board;

/**
 * Opens the loaded board's post list.
 */
final class OpenBoardTabListener implements BoardLoader.OnBoardLoadedListener {

    private OpenBoardTabListener() {
    }

    static BoardLoader.OnBoardLoadedListener create() {
        return new OpenBoardTabListener();
    }

    @Override
    public void onBoardLoaded(Board board) {
        MootArticlesFragmentView.openBoardTab(board);
    }
}
