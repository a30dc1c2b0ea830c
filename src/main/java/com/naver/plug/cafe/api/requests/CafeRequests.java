package com.naver.plug.cafe.api.requests;

import android.content.Context;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests about the cafe (or, in the lounge flavour, the lounge) as a whole: its status, info,
 * menus, banners and the signed-in member. The shared requests below keep their last response, so
 * a screen can reuse it; {@link #reset()} drops them all, as when the lounge changes.
 */
public class CafeRequests {
    /**
     * Each shared request keeps its last response, and reset() swaps in new objects. Read the
     * field on each use, since a reference held across reset() keeps the old response.
     */
    public static Request<Responses.LiveStatusResponse> forStreamingCafeRequest;
    public static Request<Responses.MenuResponse> menusRequest;
    public static Request<Responses.BannersResponse> bannersRequest;
    public static Request<DeleteRequest.UserResponse> userRequest;
    public static Request<ArticleApi.ConnectionsResult> connectionsRequest;
    public static Request<MootResponses.MootLoungesResponse> forMootChannelsRequest;
    public static Request<MootResponses.MootBannerResponse> mootBannersRequest;

    /** The cafe's info from the last {@link #requestCafeInfo}, or null before one succeeded. */
    private static Responses.CafeInfo cafeInfo;

    static {
        // Builds the shared requests at class load, so no field is null before first use.
        reset();
    }

    /** Builds the shared requests anew, dropping the responses they kept. */
    public static void reset() {
        // The same request that requestLiveStatus builds. That method makes a fresh request on
        // each call, so its answer never lands in this shared one.
        forStreamingCafeRequest = liveStatusRequest();
        menusRequest = RequestBuilders.COMMON.get("/menus", Responses.MenuResponse.class);
        bannersRequest = RequestBuilders.COMMON.get("/banners", Responses.BannersResponse.class);
        userRequest = RequestBuilders.COMMON.get("/members/me", DeleteRequest.UserResponse.class);
        connectionsRequest = RequestBuilders.COMMON.get("/connections", ArticleApi.ConnectionsResult.class);
        forMootChannelsRequest = RequestBuilders.COMMON.get("/moot/lounges", MootResponses.MootLoungesResponse.class);
        // Rebuilt here only to drop its kept response. The lounge it targets is read when it is
        // sent.
        mootBannersRequest = loungeRequest("/banners", MootResponses.MootBannerResponse.class);
        // getCafeInfo() returns null again until requestCafeInfo next succeeds.
        cafeInfo = null;
    }

    private static Request<Responses.LiveStatusResponse> liveStatusRequest() {
        return RequestBuilders.COMMON.get("/cafe/status", Responses.LiveStatusResponse.class);
    }

    /**
     * The cafe's status as the member sees it (membership, live broadcast, newest notices),
     * delivered as a {@link Responses.LiveStatusResponse}.
     */
    public static void requestLiveStatus(Context context, RequestListener<Response> listener) {
        liveStatusRequest().execute(context, cast(listener));
    }

    /** The cafe's info, delivered as a {@link Responses.CafeInfo} and kept for {@link #getCafeInfo()}. */
    public static void requestCafeInfo(Context context, final RequestListener<Response> listener) {
        DeleteRequest.create().execute(context, new RequestListener<Responses.CafeInfo>() {
            @Override
            public void onSuccess(Responses.CafeInfo response) {
                // Stored before the listener hears of it, so the listener's getCafeInfo() already
                // sees the new info.
                cafeInfo = response;
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(PlugError error) {
                // A failure leaves the earlier cafe info in place.
                listener.onFailure(error);
            }

            @Override
            public void onFinally(Responses.CafeInfo response, PlugError error) {
                listener.onFinally(response, error);
            }
        });
    }

    public static Responses.CafeInfo getCafeInfo() {
        return cafeInfo;
    }

    /** The cafe's popular articles, as a {@link Responses.PopularArticlesResponse}. */
    public static void fetchPopularArticles(Context context, RequestListener<Response> listener) {
        RequestBuilders.COMMON.get("/articles/popular", Responses.PopularArticlesResponse.class)
                .execute(context, cast(listener));
    }

    /** Fetches the signed-in member again, replacing the one {@link #userRequest} kept. */
    public static void refreshUserInfo(Context context, RequestListener<Response> listener) {
        userRequest.execute(context, cast(listener));
    }

    /** Succeeds when the member may start a broadcast now; fails with the reason otherwise. */
    public static void checkBroadcastRequirements(Context context, RequestListener<Response> listener) {
        RequestBuilders.COMMON.get("/streaming/requirements", Responses.DeleteResponse.class)
                .showProgress(true).execute(context, cast(listener));
    }

    /** The status of another lounge, as a {@link Responses.LiveStatusResponse}. */
    public static void requestLoungeStatus(Context context, String langCode, int loungeNo,
            RequestListener<Response> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("langCode", langCode);
        RequestBuilders.COMMON.get("/moot/lounges/" + loungeNo + "/status", params, Responses.LiveStatusResponse.class)
                .execute(context, cast(listener));
    }

    /** The current lounge's boards, as a {@link MootResponses.MootCommunityInfo}. */
    public static void requestCommunityInfo(Context context, RequestListener<Response> listener) {
        loungeRequest("/community", MootResponses.MootCommunityInfo.class).execute(context, cast(listener));
    }

    /** The community (the game) that the lounges belong to. */
    public static void requestMootCommunity(int communityId, RequestListener<Response> listener) {
        // Runs on the SDK's context, so it needs none from the caller.
        RequestBuilders.COMMON.get("/moot/communities/" + communityId, MootResponses.NullResponse.class)
                .execute(AppSdk.getContext(), cast(listener));
    }

    /** A request to the current lounge, which is read when the request is sent. */
    private static <T extends Response> Request<T> loungeRequest(String path, Class<T> responseClass) {
        return new Request<T>(Request.GET, path, null, responseClass) {
            @Override
            protected String getBaseUrl() {
                // Built on each send from the current config and lounge, so a request made before
                // the lounge changed goes to the new one. With lounge 12, the base is apiUrl
                // followed by /moot/lounges/12.
                return AppSdk.getConfig().apiUrl + "/moot/lounges/" + AppSdk.getChannelConfig().getLoungeNo();
            }
        };
    }

    /** A listener of any response hears a request of one kind. */
    @SuppressWarnings("unchecked")
    private static <T extends Response> RequestListener<T> cast(RequestListener<Response> listener) {
        // The listener accepts any Response, so it accepts each T. The cast through the wildcard
        // only satisfies the compiler, and erasure leaves no check at run time.
        return (RequestListener<T>) (RequestListener<?>) listener;
    }
}
