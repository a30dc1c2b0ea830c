package com.naver.plug.cafe.api.requests.like;

import android.content.Context;

import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Reads or toggles the member's like of one article. The answer is posted on the bus as a
 * {@link ReactionResponse}; a failure posts nothing.
 */
public class ReactionRequest {
    private final int articleId;

    public ReactionRequest(int articleId) {
        this.articleId = articleId;
    }

    public void requestStatus(Context context) {
        // GET reads the state and leaves the like unchanged.
        post(context, RequestBuilders.COMMON.get(path(), ReactionResponse.class));
    }

    /** Likes the article, or takes the like back when the member already liked it. */
    public void toggleLike(Context context) {
        // POST flips the state, so two quick calls cancel each other out.
        post(context, RequestBuilders.COMMON.post(path(), ReactionResponse.class));
    }

    private String path() {
        return "/articles/" + articleId + "/like";
    }

    private static void post(Context context, Request<ReactionResponse> request) {
        // Every article posts the same type, so subscribers match the answer to their article by
        // its articleId.
        request.execute(context, new RequestListener<ReactionResponse>() {
            @Override
            public void onSuccess(ReactionResponse response) {
                BusHelper.post(response);
            }
        });
    }
}
