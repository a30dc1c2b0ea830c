package com.naver.plug.moot.ui.articles;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on the main article list: reloads the lounge's boards, then the checked tab's
 * posts.
 */
final class MainRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MootArticlesMainFragmentView view;

    private MainRefreshListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    static SwipeRefreshLayout.OnRefreshListener create(MootArticlesMainFragmentView view) {
        return new MainRefreshListener(view);
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout calls this when the list is pulled, and the view's refresh does all
        // the reloading.
        view.refresh();
    }
}
