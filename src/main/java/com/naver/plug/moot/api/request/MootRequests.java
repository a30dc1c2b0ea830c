package com.naver.plug.moot.api.request;

import com.android.volley.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.ApiClient;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;

import java.util.Map;

/**
 * The lounge API's calls. Each sends at once; its answer goes to the listener, or its error to the
 * error listener. A post lives at /moot/lounges/{loungeNo}/boards/{boardNo}/posts/{postNo}.
 */
public class MootRequests {

    private MootRequests() {
    }

    private static String postPath(int boardNo, long postNo) {
        return "/boards/" + boardNo + "/posts/" + postNo;
    }

    private static String commentPath(int boardNo, long postNo, long commentNo) {
        return postPath(boardNo, postNo) + "/comments/" + commentNo;
    }

    public static void getBoardPermissions(int loungeNo, int boardNo,
                                           Response.Listener<MootResponses.MootBoardPermissionsResponse> listener,
                                           ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(Request.GET, "/boards/" + boardNo + "/permissions", null,
            MootResponses.MootBoardPermissionsResponse.class, listener, errorListener);
    }

    /** A post by its number alone, when its board is not known yet. */
    public static void getPost(long postNo, Response.Listener<MootResponses.MootBoardPostResponse> listener,
                               ApiErrorListener errorListener) {
        ApiClient.ROOT.send(Request.GET, "/posts/" + postNo, null,
            MootResponses.MootBoardPostResponse.class, listener, errorListener);
    }

    public static void getBoardPost(int loungeNo, int boardNo, long postNo,
                                    Response.Listener<MootResponses.MootBoardPostResponse> listener,
                                    ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(Request.GET, postPath(boardNo, postNo), null,
            MootResponses.MootBoardPostResponse.class, listener, errorListener);
    }

    /** Counts one more read of the post. */
    public static void notifyPostRead(int loungeNo, int boardNo, long postNo,
                                      Response.Listener<MootResponses.NullResponse> listener,
                                      ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(Request.POST, postPath(boardNo, postNo) + "/read", null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    /**
     * A page of the post's comments: the newest page without params, an older one with the
     * paging's previous-page params.
     */
    public static MootCancelableRequest<MootResponses.MootBoardPostCommentsResponse> getComments(
        int loungeNo, int boardNo, long postNo, Map<String, String> params,
        Response.Listener<MootResponses.MootBoardPostCommentsResponse> listener, ApiErrorListener errorListener) {
        return new ApiClient(loungeNo).send(Request.GET, postPath(boardNo, postNo) + "/comments", params,
            MootResponses.MootBoardPostCommentsResponse.class, listener, errorListener);
    }

    /** A comment followed by its replies. */
    public static MootCancelableRequest<MootResponses.MootBoardPostCommentsResponse> getReplies(
        int loungeNo, int boardNo, long postNo, long commentNo, Map<String, String> params,
        Response.Listener<MootResponses.MootBoardPostCommentsResponse> listener, ApiErrorListener errorListener) {
        return new ApiClient(loungeNo).send(Request.GET, commentPath(boardNo, postNo, commentNo) + "/replies", params,
            MootResponses.MootBoardPostCommentsResponse.class, listener, errorListener);
    }

    public static void deleteComment(int loungeNo, int boardNo, long postNo, long commentNo,
                                     Response.Listener<MootResponses.NullResponse> listener,
                                     ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(Request.DELETE, commentPath(boardNo, postNo, commentNo), null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    public static void reportComment(int loungeNo, int boardNo, long postNo, long commentNo,
                                     Response.Listener<MootResponses.NullResponse> listener,
                                     ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(Request.POST, commentPath(boardNo, postNo, commentNo) + "/report", null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    public static void reportArticle(int loungeNo, int boardNo, long postNo,
                                     Response.Listener<MootResponses.NullResponse> listener,
                                     ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(Request.POST, postPath(boardNo, postNo) + "/report", null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    public static void deleteArticle(int loungeNo, int boardNo, long postNo,
                                     Response.Listener<MootResponses.NullResponse> listener,
                                     ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(Request.DELETE, postPath(boardNo, postNo), null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    /** Likes the post, or takes the like back when like is false. */
    public static void setLike(boolean like, int loungeNo, int boardNo, long postNo,
                               Response.Listener<MootResponses.NullResponse> listener,
                               ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(like ? Request.POST : Request.DELETE, postPath(boardNo, postNo) + "/like", null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    /** Picks one choice of a poll, or drops it again when deselect is true. */
    public static void votePoll(boolean deselect, int loungeNo, int boardNo, long postNo, long pollNo, long subjectNo,
                                Response.Listener<MootResponses.NullResponse> listener,
                                ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(deselect ? Request.DELETE : Request.POST,
            postPath(boardNo, postNo) + "/polls/" + pollNo + "/subjects/" + subjectNo, null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    /** Casts the choices picked so far, after which the post shows the poll's result. */
    public static void requestPollResult(int loungeNo, int boardNo, long postNo, long pollNo,
                                         Response.Listener<MootResponses.NullResponse> listener,
                                         ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(Request.POST, postPath(boardNo, postNo) + "/polls/" + pollNo + "/result", null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    /** The first page of a lounge's media, e.g. path "/photos" or "/videos". */
    public static void getMedia(ApiClient apiClient, String path,
                                Response.Listener<MootResponses.MootMediaResponse> listener,
                                ApiErrorListener errorListener) {
        apiClient.send(Request.GET, path, null, MootResponses.MootMediaResponse.class, listener, errorListener);
    }

    /** The media page after the one whose paging is given. */
    public static void getMoreMedia(ApiClient apiClient, String path, Paging paging,
                                    Response.Listener<MootResponses.MootMediaResponse> listener,
                                    ApiErrorListener errorListener) {
        apiClient.send(Request.GET, path, paging.getNextPageParams(), MootResponses.MootMediaResponse.class,
            listener, errorListener);
    }

    /** A member's profile and counts. */
    public static void requestLoungeUser(long userNo, Response.Listener<MootResponses.MootLoungeUserResponse> listener,
                                         ApiErrorListener errorListener) {
        ApiClient.ROOT.send(Request.GET, "/users/" + userNo, null,
            MootResponses.MootLoungeUserResponse.class, listener, errorListener);
    }

    /** Ends the member's session on the server. */
    public static void logout(Response.Listener<MootResponses.NullResponse> listener, ApiErrorListener errorListener) {
        ApiClient.ROOT.send(Request.POST, "/logout", null, MootResponses.NullResponse.class, listener, errorListener);
    }
}
