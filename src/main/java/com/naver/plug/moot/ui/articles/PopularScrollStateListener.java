/*
 * A scroll state callback bound to one MootArticlesMainFragmentView. Each ScrollState change of
 * the HorizontalListView goes, together with that view, to the static
 * MootArticlesMainFragmentView.onPopularScrollStateChanged, so the main list can respond to the
 * strip's scrolling.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

/**
 * Passes the popular strip's scroll state to the main article list.
 */
final class PopularScrollStateListener implements HorizontalListView.OnScrollStateChangedListener {
    private final MootArticlesMainFragmentView view;

    private PopularScrollStateListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    static HorizontalListView.OnScrollStateChangedListener create(MootArticlesMainFragmentView view) {
        return new PopularScrollStateListener(view);
    }

    @Override
    public void onScrollStateChanged(ScrollState scrollState) {
        MootArticlesMainFragmentView.onPopularScrollStateChanged(view, scrollState);
    }
}
