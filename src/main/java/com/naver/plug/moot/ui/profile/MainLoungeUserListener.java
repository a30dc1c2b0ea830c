/*
 * Receives the untyped Volley response of a lounge-user request and hands it to the onUserResponse
 * method of the main profile view given to create.
 */
package com.naver.plug.moot.ui.profile;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class MainLoungeUserListener implements Response.Listener {

    private final MootProfileMainFragmentView mootProfileMainFragmentView;

    private MainLoungeUserListener(MootProfileMainFragmentView mootProfileMainFragmentView) {
        this.mootProfileMainFragmentView = mootProfileMainFragmentView;
    }

    public static Response.Listener create(MootProfileMainFragmentView mootProfileMainFragmentView) {
        return new MainLoungeUserListener(mootProfileMainFragmentView);
    }

    @Override
    public void onResponse(Object o) {
        // The cast to MootLoungeUserResponse throws ClassCastException if this listener is
        // attached to a request that returns another type.
        mootProfileMainFragmentView.onUserResponse((MootResponses.MootLoungeUserResponse) o);
    }

}
