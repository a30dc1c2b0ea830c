/*
 * Forwards the swipe-to-refresh gesture to the all-media view's refresh, which reloads the first
 * page. The spinner stops when the load listener gets a result.
 */
package com.naver.plug.moot.ui.media;

import android.support.v4.widget.SwipeRefreshLayout;

final class MediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MootAllMediaFragmentView view;

    private MediaRefreshListener(MootAllMediaFragmentView view) {
        this.view = view;
    }

    static SwipeRefreshLayout.OnRefreshListener create(MootAllMediaFragmentView view) {
        return new MediaRefreshListener(view);
    }

    @Override
    public void onRefresh() {
        view.refresh();
    }
}
