package com.naver.plug.cafe.api.requests;

import android.content.Context;

import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Requests about the likes of a recorded stream.
 */
public class StreamingRequests {

    /** The video's like count and whether the member liked it. */
    public static Request<ArticleApi.LikeResult> fetchVideoLike(String streamingId) {
        // Only builds the request; the caller executes it.
        return RequestBuilders.COMMON.get("/streamingVideos/" + streamingId + "/like", ArticleApi.LikeResult.class);
    }

    /** Likes the video, or takes the like back when the member already liked it. */
    public static void likeStreaming(Context context, String streamingId, RequestListener listener) {
        // Executed at once, unlike fetchVideoLike. The listener gets the LikeResult after the
        // toggle.
        RequestBuilders.COMMON.post("/streamingVideos/" + streamingId + "/like", ArticleApi.LikeResult.class)
                .execute(context, listener);
    }
}
