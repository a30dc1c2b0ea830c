/*
 * Forwards a swipe-to-refresh gesture to AllMediaFragmentView.refresh, which reloads cafe info and
 * then the media pager. The factory hides the constructor and returns only the listener interface.
 */
package com.naver.plug.cafe.ui.media;

import android.support.v4.widget.SwipeRefreshLayout;

final class AllMediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final AllMediaFragmentView view;

    private AllMediaRefreshListener(AllMediaFragmentView view) {
        this.view = view;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(AllMediaFragmentView view) {
        return new AllMediaRefreshListener(view);
    }

    @Override
    public void onRefresh() {
        view.refresh();
    }
}
