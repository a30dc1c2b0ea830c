/*
 * Shared success listener for requests whose body is a NullResponse; its single instance passes
 * the response to the static onNullResponse of MootArticleFragmentView.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class NullResponseListener implements Response.Listener {

    /**
     * The listener holds no state, so one eagerly built instance serves every caller.
     */
    private static final NullResponseListener instance = new NullResponseListener();

    private NullResponseListener() {

    }

    public static Response.Listener getInstance() {
        return instance;
    }

    @Override
    public void onResponse(final Object response) {
        MootArticleFragmentView.onNullResponse((MootResponses.NullResponse) response);
    }
}
