package com.naver.plug.cafe.ui.streaming.streamings;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Forwards a swipe-to-refresh gesture to the fragment, which reloads the list from the first page.
 */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final StreamingsFragmentView fragment;

    private RefreshListener(final StreamingsFragmentView fragment) {
        this.fragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(final StreamingsFragmentView fragment) {
        return new RefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        StreamingsFragmentView.refreshList(fragment);
    }
}
