/*
 * Links a SwipeRefreshLayout pull-to-refresh gesture to one main profile view. The view stored by
 * create has its refresh method run on each gesture.
 */
package com.naver.plug.moot.ui.profile;

import android.support.v4.widget.SwipeRefreshLayout;

final class MainRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MootProfileMainFragmentView mainView;

    private MainRefreshListener(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(MootProfileMainFragmentView mainView) {
        return new MainRefreshListener(mainView);
    }

    @Override
    public void onRefresh() {
        mainView.refresh();
    }

}
