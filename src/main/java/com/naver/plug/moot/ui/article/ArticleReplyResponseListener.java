/*
 * A Volley success listener for posting a reply. It holds one fragment view and, when the request
 * succeeds, calls that view's onReplyDeliverySucceeded with the response. ArticleFailureHandler is
 * the matching failure path.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class ArticleReplyResponseListener implements Response.Listener<MootResponses.NullResponse> {

    private final MootArticleFragmentView fragmentView;

    private ArticleReplyResponseListener(MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static Response.Listener<MootResponses.NullResponse> create(MootArticleFragmentView fragmentView) {
        return new ArticleReplyResponseListener(fragmentView);
    }

    @Override
    public void onResponse(MootResponses.NullResponse response) {
        fragmentView.onReplyDeliverySucceeded(response);
    }
}
