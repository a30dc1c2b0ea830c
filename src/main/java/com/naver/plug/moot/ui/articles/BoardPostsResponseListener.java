/*
 * Connects a Volley response listener to the articles adapter. Each response is cast to
 * MootBoardPostsResponse and passed, together with the adapter the listener was created for, to
 * MootArticlesAdapter.onBoardPostsResponse.
 */
package com.naver.plug.moot.ui.articles;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardPostsResponseListener implements Response.Listener {
    private final MootArticlesAdapter adapter;

    private BoardPostsResponseListener(MootArticlesAdapter adapter) {
        this.adapter = adapter;
    }

    public static Response.Listener create(MootArticlesAdapter adapter) {
        return new BoardPostsResponseListener(adapter);
    }

    @Override
    public void onResponse(Object response) {
        MootArticlesAdapter.onBoardPostsResponse(this.adapter, (MootResponses.MootBoardPostsResponse) response);
    }
}
