/*
 * Builds the HTTP requests for live streams and recorded streaming videos, and offers one
 * callback-driven entry point for opening either. Most methods only assemble a path and a map of
 * string parameters, then return an unsent Request, usually from RequestBuilders.COMMON; callers
 * run it with execute. watchStreaming is the exception: it executes its request itself and reports
 * through a StreamingListener. When the server says a live stream has ended, it falls back from
 * the live lookup to the video lookup. The list methods page twenty items at a time, using the
 * last id seen as a cursor.
 */
package com.naver.plug.cafe.api.streaming;

import android.content.Context;
import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.NullRequest;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class StreamingApi {
    /**
     * Callback for watchStreaming; both hooks are empty by default, so callers override only the
     * ones they need.
     */
    public static class StreamingListener {
        public void onStreaming(WatchingStreaming watchingStreaming){}
        public void onError(PlugError error){}
    }

    /**
     * Runs the lookup for the given type and delivers exactly one result to listener, either a
     * WatchingStreaming or the final error. Passing a null type throws NullPointerException,
     * because Java cannot switch on a null enum.
     */
    public static void watchStreaming(final Context context, final WatchingStreaming.Type type,
        final String streamingId, final StreamingListener listener) {
        switch (type) {
            case STREAMING:
                // The live lookup always sends the country code "KR". fetchStreaming only drops
                // that query parameter when the country code is empty.
                fetchStreaming(streamingId, "KR").execute(context, new RequestListener<StreamingResponse>() {
                    @Override
                    public void onSuccess(StreamingResponse streamingResponse) {
                        // The live result keeps the requested id next to the response, while the
                        // video branch builds its WatchingStreaming from the response alone.
                        listener.onStreaming(new WatchingStreaming(streamingId, streamingResponse));
                    }

                    @Override
                    public void onFailure(PlugError plugError) {
                        // retry as a recorded video
                        if (plugError.errorCode == StreamingResponse.STREAMING_ENDED_ERROR_CODE) {
                            // The same id is reused as a video id, so this relies on an ended
                            // stream's recording being reachable at
                            // /streamingVideos/{streamingId}; a failure there reaches onError
                            // through the VIDEO branch.
                            watchStreaming(context, WatchingStreaming.Type.VIDEO, streamingId, listener);
                        } else {
                            listener.onError(plugError);
                        }
                    }
                });
                break;
            case VIDEO:
                fetchStreamingVideo(streamingId).execute(context, new RequestListener<StreamingVideoResponse>() {
                    @Override
                    public void onSuccess(StreamingVideoResponse videoResponse) {
                        listener.onStreaming(new WatchingStreaming(videoResponse));
                    }

                    @Override
                    public void onFailure(PlugError plugError) {
                        listener.onError(plugError);
                    }
                });
                break;
        }
    }

    /**
     * Sends a POST with no parameters; the caller executes it and reads the result as an
     * AuthorizeResponse.
     */
    public static Request<AuthorizeResponse> authorize() {
        return RequestBuilders.COMMON.post("/streaming/authorize", AuthorizeResponse.class);
    }

    /**
     * Also a parameterless POST, parsed into the shared DeleteResponse type, which serves here
     * only as a plain result.
     */
    public static Request<Responses.DeleteResponse> agreeStreaming() {
        return RequestBuilders.COMMON.post("/streaming/agree", Responses.DeleteResponse.class);
    }

    public static Request<StreamingKeyResponse> fetchStreamingKey() {
        return RequestBuilders.COMMON.post("/streaming/key", StreamingKeyResponse.class);
    }

    /**
     * An empty or null country code leaves the query map empty, so the request goes out with no
     * countryCode.
     */
    private static Request<StreamingResponse> fetchStreaming(String streamingId, String countryCode) {
        Map<String, String> queryString = new HashMap<>();
        if (!TextUtils.isEmpty(countryCode)) {
            queryString.put("countryCode", countryCode);
        }
        return RequestBuilders.COMMON.get("/streamings/" + streamingId, queryString, StreamingResponse.class);
    }

    /**
     * Copies the three settings fields into the POST body unchanged, including any that are null.
     */
    public static Request<StreamingCreateResponse> createStreaming(StreamerSettings settings) {
        Map<String, String> params = new HashMap<>();
        params.put("title", settings.title);
        params.put("streamingId", settings.streamingId);
        params.put("streamKey", settings.streamKey);
        return RequestBuilders.COMMON.post("/streamings", params, StreamingCreateResponse.class);
    }

    public static Request<Responses.DeleteResponse> deleteStreamingVideo(String videoId) {
        return RequestBuilders.COMMON.delete("/streamingVideos/" + videoId, Responses.DeleteResponse.class);
    }

    public static Request<Responses.DeleteResponse> endStreaming(String streamingId) {
        return RequestBuilders.COMMON.put("/streamings/" + streamingId + "/end", Responses.DeleteResponse.class);
    }

    public static Request<StreamingsResponse> fetchStreamings(String channelNo, String lastStreamingId) {
        String path;
        // An empty or null channelNo lists streams across all channels; otherwise the list is
        // scoped to that member's channel.
        if (TextUtils.isEmpty(channelNo)) {
            path = "/streamings";
        } else {
            path = "/members/" + channelNo + "/streamings";
        }
        Map<String, String> params = new HashMap<>();
        // Page size is fixed at 20.
        params.put("count", String.valueOf(20));
        // Only null means the first page; an empty string is still sent as lastStreamingId="".
        if (lastStreamingId != null) {
            params.put("lastStreamingId", lastStreamingId);
        }
        return RequestBuilders.COMMON.get(path, params, StreamingsResponse.class);
    }

    public static Request<StreamingPollingResponse> sendPolling(String streamingId, String data) {
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        return RequestBuilders.COMMON.post("/streamings/" + streamingId + "/polling", params,
                StreamingPollingResponse.class);
    }

    /**
     * Unlike the other calls, this one goes through the PLUG_API_GW builder and uses a full
     * versioned path.
     */
    public static Request<OlivePlayResponse> checkOliveCountry(String liveId) {
        String url = "/olive-play/1.0/lives/" + liveId + "/check-country";
        return RequestBuilders.PLUG_API_GW.get(url, OlivePlayResponse.class);
    }

    public static Request<StreamingVideoResponse> fetchStreamingVideo(String videoId) {
        return RequestBuilders.COMMON.get("/streamingVideos/" + videoId, StreamingVideoResponse.class);
    }

    public static Request<Responses.DeleteResponse> updateTitle(String streamingId, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        return RequestBuilders.COMMON.put("/streamings/" + streamingId, params, Responses.DeleteResponse.class);
    }

    public static class StreamingUploadResponse extends Response {
        public int viewCount;
        public int likeCount;
    }

    public static Request<StreamingUploadResponse> uploadVideo(String streamingId, boolean isPublish, String title) {
        Map<String, String> params = new HashMap<>();
        // The flag is sent as the text "true" or "false".
        params.put("isPublish", String.valueOf(isPublish));
        params.put("title", title);
        return RequestBuilders.COMMON.put("/streamings/" + streamingId + "/upload", params, StreamingUploadResponse.class);
    }

    public static Request<StreamingHomeResponse> fetchStreamingHome(String channelNo, int sortType) {
        Map<String, String> queryString = new HashMap<>();
        String path;
        // sortBy is only sent for the all-channels home, so sortType is ignored when channelNo is
        // given and the query map stays empty.
        if (TextUtils.isEmpty(channelNo)) {
            queryString.put("sortBy", String.valueOf(sortType));
            path = "/streaming/home";
        } else {
            path = "/members/" + channelNo + "/streaming/home";
        }
        return RequestBuilders.COMMON.get(path, queryString, StreamingHomeResponse.class);
    }

    public static Request<StreamingVideosResponse> fetchStreamingVideos(String channelNo, String
        lastVideoId, int sortType) {
        Map<String, String> queryString = new HashMap<>();
        String path;
        if (TextUtils.isEmpty(channelNo)) {
            queryString.put("sortBy", String.valueOf(sortType));
            path = "/streamingVideos";
        } else {
            path = "/members/" + channelNo + "/streamingVideos";
        }

        // Paging works like fetchStreamings: 20 per page, and the cursor is sent whenever
        // lastVideoId is non-null, even on the channel path.
        queryString.put("count", String.valueOf(20));
        if (lastVideoId != null) {
            queryString.put("lastVideoId", lastVideoId);
        }
        return RequestBuilders.COMMON.get(path, queryString, StreamingVideosResponse.class);
    }

    public static Request<StreamingReportTypesResponse> fetchReportTypes(StreamingReportFragment
        .Report report) {
        switch (report.requestType) {
            case STREAMING: {
                return RequestBuilders.COMMON.get("/streaming/reportTypes", StreamingReportTypesResponse.class);
            }

            case CHATTING: {
                final Map<String, String> queryString = new HashMap<>();
                // A CHATTING report must carry a non-null chattingMessage, because its id is read
                // here without a check.
                queryString.put("streamingMessageId", report.chattingMessage.streamingMessageId);
                return RequestBuilders.COMMON.get("/streaming/message/reportTypes", queryString,
                    StreamingReportTypesResponse.class);
            }

            // Any other request type yields a NullRequest instead of throwing, so callers always
            // get a Request back.
            default:
                return NullRequest.nullRequest();
        }
    }

    public static Request<Responses.DeleteResponse> reportStreaming(StreamingReportFragment
        .Report report, String reportType, String reportReason) {
        Map<String, String> params = new HashMap<>();
        params.put("reportType", reportType);
        // A null or empty reason is left out of the body, so only reportType is sent.
        if (!TextUtils.isEmpty(reportReason)) {
            params.put("reportReason", reportReason);
        }

        switch (report.requestType) {
            case STREAMING: {
                String url = "/streamings/" + report.targetId + "/report";
                return RequestBuilders.COMMON.post(url, params, Responses.DeleteResponse.class);
            }
            case CHATTING: {
                // The chat report posts to a different path but still uses report.targetId, the
                // stream's id, and names the message through this parameter.
                params.put("streamingMessageId", report.chattingMessage.streamingMessageId);
                String url = "/streamings/" + report.targetId + "/message/report";
                return RequestBuilders.COMMON.post(url, params, Responses.DeleteResponse.class);
            }
            default:
                return NullRequest.nullRequest();
        }
    }
}
