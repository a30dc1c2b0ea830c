/*
 * Forwards clicks to MootSearchArticlesFragmentView.onViewClicked, passing along the search view
 * this listener was created for and the clicked view.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;

final class SearchViewClickListener implements View.OnClickListener {
    private final MootSearchArticlesFragmentView searchView;

    private SearchViewClickListener(MootSearchArticlesFragmentView searchView) {
        this.searchView = searchView;
    }

    public static View.OnClickListener create(MootSearchArticlesFragmentView searchView) {
        return new SearchViewClickListener(searchView);
    }

    @Override
    public void onClick(View view) {
        MootSearchArticlesFragmentView.onViewClicked(this.searchView, view);
    }
}
