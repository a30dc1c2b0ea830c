/*
 * Receives the untyped Volley response of a board-posts request and passes it on to the articles
 * view that was given to create.
 */
package com.naver.plug.moot.ui.profile;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class ArticlesResponseListener implements Response.Listener {

    private final MootProfileArticlesFragmentView articlesView;

    private ArticlesResponseListener(MootProfileArticlesFragmentView articlesView) {
        this.articlesView = articlesView;
    }

    public static Response.Listener create(MootProfileArticlesFragmentView articlesView) {
        return new ArticlesResponseListener(articlesView);
    }

    @Override
    public void onResponse(Object o) {
        // The raw Object is cast to MootBoardPostsResponse, so attaching this listener to a
        // request that returns another type throws ClassCastException here.
        articlesView.onBoardPostsResponse((MootResponses.MootBoardPostsResponse) o);
    }

}
