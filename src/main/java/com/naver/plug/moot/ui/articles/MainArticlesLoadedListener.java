/*
 * An adapter page callback bound to one MootArticlesMainFragmentView. Each page or error the
 * adapter reports goes unchanged, together with that view, to the static
 * MootArticlesMainFragmentView.onArticlesLoaded. The adapter calls it with a null error on success
 * and a null response on failure.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Passes each loaded page of posts, or its error, to the main article list.
 */
final class MainArticlesLoadedListener implements MootArticlesAdapter.OnPostsLoadedListener {
    private final MootArticlesMainFragmentView view;

    private MainArticlesLoadedListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    static MootArticlesAdapter.OnPostsLoadedListener create(MootArticlesMainFragmentView view) {
        return new MainArticlesLoadedListener(view);
    }

    @Override
    public void onArticlesLoaded(MootResponses.MootBoardPostsResponse response, PlugError error) {
        MootArticlesMainFragmentView.onArticlesLoaded(view, response, error);
    }
}
