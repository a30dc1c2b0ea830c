package com.naver.plug.moot.ui.articles;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Passes each loaded page of the board's posts, or its error, to the board list.
 */
final class ArticlesLoadedListener implements MootArticlesAdapter.OnPostsLoadedListener {
    private final MootArticlesFragmentView view;

    private ArticlesLoadedListener(MootArticlesFragmentView view) {
        this.view = view;
    }

    static MootArticlesAdapter.OnPostsLoadedListener create(MootArticlesFragmentView view) {
        return new ArticlesLoadedListener(view);
    }

    @Override
    public void onArticlesLoaded(MootResponses.MootBoardPostsResponse response, PlugError error) {
        // Response and error go on as received. This listener keeps no state beyond the view.
        MootArticlesFragmentView.onArticlesLoaded(view, response, error);
    }
}
