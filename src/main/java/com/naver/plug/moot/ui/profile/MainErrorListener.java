/*
 * Routes request errors to one main profile view. create stores the view, and every PlugError
 * received goes to that view's instance method onResponseError.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class MainErrorListener implements ApiErrorListener {

    private final MootProfileMainFragmentView mainView;

    private MainErrorListener(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static ApiErrorListener create(MootProfileMainFragmentView mainView) {
        return new MainErrorListener(mainView);
    }

    @Override
    public void onError(PlugError error) {
        mainView.onResponseError(error);
    }

}
