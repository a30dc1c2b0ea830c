/*
 * Bridges CafeInfoView's info-click callback to one main profile view. The view passed to create
 * is stored, and its onCafeInfoClicked runs on each click.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.cafe.ui.profile.CafeInfoView;

final class MainCafeInfoListener implements CafeInfoView.CafeInfoListener {

    private final MootProfileMainFragmentView mainView;

    private MainCafeInfoListener(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static CafeInfoView.CafeInfoListener create(MootProfileMainFragmentView mainView) {
        return new MainCafeInfoListener(mainView);
    }

    @Override
    public void onCafeInfoClicked() {
        mainView.onCafeInfoClicked();
    }

}
