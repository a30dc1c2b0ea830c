package com.naver.plug.moot.ui.articles;

import com.naver.plug.moot.model.lounge.Board;

/**
 * Opens the loaded board's post list from the main article list.
 */
final class MainOpenBoardTabListener implements BoardLoader.OnBoardLoadedListener {

    private MainOpenBoardTabListener() {
    }

    static BoardLoader.OnBoardLoadedListener create() {
        return new MainOpenBoardTabListener();
    }

    @Override
    public void onBoardLoaded(Board board) {
        // This holds no view, so the loaded board alone decides which post list the main view
        // opens.
        MootArticlesMainFragmentView.openBoardTab(board);
    }
}
