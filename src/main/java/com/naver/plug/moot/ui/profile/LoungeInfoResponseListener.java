/*
 * Receives the untyped Volley response of a lounge request and hands it to the lounge-info view
 * stored by create.
 */
package com.naver.plug.moot.ui.profile;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class LoungeInfoResponseListener implements Response.Listener {

    private final MootLoungeInfoFragmentView loungeInfoView;

    private LoungeInfoResponseListener(MootLoungeInfoFragmentView loungeInfoView) {
        this.loungeInfoView = loungeInfoView;
    }

    public static Response.Listener create(MootLoungeInfoFragmentView loungeInfoView) {
        return new LoungeInfoResponseListener(loungeInfoView);
    }

    @Override
    public void onResponse(Object o) {
        // The cast to MootLoungeResponse throws ClassCastException if this listener is attached to
        // a request that returns another type.
        loungeInfoView.onLoungeResponse((MootResponses.MootLoungeResponse) o);
    }

}
