/*
 * A load callback bound to one MootArticlesMainFragmentView. The popular articles response and
 * error that PopularArticleItem reports are passed unchanged, together with that view, to the
 * static MootArticlesMainFragmentView.onPopularArticlesLoaded, which does the work.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.articles.PopularArticleItem;
import com.naver.plug.core.api.PlugError;

/**
 * Shows or hides the popular strip once its articles have loaded.
 */
final class PopularArticlesLoadedListener implements PopularArticleItem.OnLoadListener {
    private final MootArticlesMainFragmentView view;

    private PopularArticlesLoadedListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    static PopularArticleItem.OnLoadListener create(MootArticlesMainFragmentView view) {
        return new PopularArticlesLoadedListener(view);
    }

    @Override
    public void onLoad(Responses.PopularArticlesResponse response, PlugError error) {
        MootArticlesMainFragmentView.onPopularArticlesLoaded(view, response, error);
    }
}
