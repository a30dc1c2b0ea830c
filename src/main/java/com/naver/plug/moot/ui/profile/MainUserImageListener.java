package com.naver.plug.moot.ui.profile;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Shares its response type with MainLoungeUserListener but routes to the counts handler instead,
 * so swapping the two sends data to the wrong handler.
 */
final class MainUserImageListener implements Response.Listener {

    private final MootProfileMainFragmentView mainView;

    private MainUserImageListener(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static Response.Listener create(MootProfileMainFragmentView mainView) {
        return new MainUserImageListener(mainView);
    }

    @Override
    public void onResponse(Object o) {
        mainView.onUserCountsResponse((MootResponses.MootLoungeUserResponse) o);
    }

}
