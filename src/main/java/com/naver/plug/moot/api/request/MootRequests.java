package com.naver.plug.moot.api.request;

import com.android.volley.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.ApiClient;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The lounge API's calls. Each sends at once; its answer goes to the listener, or its error to the
 * error listener. A post lives at /moot/lounges/{loungeNo}/boards/{boardNo}/posts/{postNo}.
 */
public class MootRequests {

    private MootRequests() {
    }

    /**
     * The path is relative to a lounge's client: postPath(3, 42) is "/boards/3/posts/42", sent
     * under "/moot/lounges/{loungeNo}".
     */
    private static String postPath(int boardNo, long postNo) {
        return "/boards/" + boardNo + "/posts/" + postNo;
    }

    /**
     * commentPath(3, 42, 7) is "/boards/3/posts/42/comments/7".
     */
    private static String commentPath(int boardNo, long postNo, long commentNo) {
        return postPath(boardNo, postNo) + "/comments/" + commentNo;
    }

    public static void getBoardPermissions(int loungeNo, int boardNo,
                                           Response.Listener<MootResponses.MootBoardPermissionsResponse> listener,
                                           ApiErrorListener errorListener) {
        // The answer's data is the list of permissions held, which PermissionChecks searches with
        // contains().
        new ApiClient(loungeNo).send(Request.GET, "/boards/" + boardNo + "/permissions", null,
            MootResponses.MootBoardPermissionsResponse.class, listener, errorListener);
    }

    /** The lounge itself: its region, language and cover. */
    public static void getLounge(int loungeNo, Response.Listener<MootResponses.MootLoungeResponse> listener,
                                 ApiErrorListener errorListener) {
        // An empty path asks for the lounge's own URL, "/moot/lounges/{loungeNo}".
        new ApiClient(loungeNo).send(Request.GET, "", null, MootResponses.MootLoungeResponse.class, listener,
            errorListener);
    }

    public static void getBoard(int loungeNo, int boardNo, Response.Listener<MootResponses.MootBoardResponse> listener,
                                ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(Request.GET, "/boards/" + boardNo, null, MootResponses.MootBoardResponse.class,
            listener, errorListener);
    }

    /**
     * A page of a board's posts, newest first; board 0 lists the posts of all the lounge's boards.
     * The first page without params, the next one with the paging's next-page params.
     */
    public static MootCancelableRequest<MootResponses.MootBoardPostsResponse> getBoardPosts(
        int loungeNo, int boardNo, Map<String, String> params,
        Response.Listener<MootResponses.MootBoardPostsResponse> listener, ApiErrorListener errorListener) {
        // Board 0 switches to the lounge-wide "/posts" path; the paging params go into the GET
        // query.
        return new ApiClient(loungeNo).send(Request.GET, boardNo == 0 ? "/posts" : "/boards/" + boardNo + "/posts",
            params, MootResponses.MootBoardPostsResponse.class, listener, errorListener);
    }

    /**
     * A page of the posts whose title or text holds the query, sorted by sort ("recent" or
     * "accuracy"); the title's matches come in &lt;b&gt; tags. Paged like getBoardPosts.
     */
    public static MootCancelableRequest<MootResponses.MootBoardPostsResponse> searchPosts(
        int loungeNo, String query, String sort, Map<String, String> params,
        Response.Listener<MootResponses.MootBoardPostsResponse> listener, ApiErrorListener errorListener) {
        // The params are copied into a new map, so the caller's map stays unchanged; "query" and
        // "sort" are put last and win over the same keys in params.
        Map<String, String> searchParams = new HashMap<>();
        if (params != null) {
            searchParams.putAll(params);
        }
        searchParams.put("query", query);
        searchParams.put("sort", sort);
        return new ApiClient(loungeNo).send(Request.GET, "/search/posts", searchParams,
            MootResponses.MootBoardPostsResponse.class, listener, errorListener);
    }

    /**
     * A page of a member's posts: those they wrote (type "write"), commented on ("comment") or
     * liked ("like"), newest first. Paged like getBoardPosts.
     */
    public static MootCancelableRequest<MootResponses.MootBoardPostsResponse> getUserPosts(
        long userNo, String type, Map<String, String> params,
        Response.Listener<MootResponses.MootBoardPostsResponse> listener, ApiErrorListener errorListener) {
        // The params are copied as in searchPosts, and "type" is put last.
        Map<String, String> typeParams = new HashMap<>();
        if (params != null) {
            typeParams.putAll(params);
        }
        typeParams.put("type", type);
        // This goes through the top level, "/moot/users/{userNo}/posts", since a member's posts
        // span lounges.
        return ApiClient.ROOT.send(Request.GET, "/users/" + userNo + "/posts", typeParams,
            MootResponses.MootBoardPostsResponse.class, listener, errorListener);
    }

    /** A post by its number alone, when its board is not known yet. */
    public static void getPost(long postNo, Response.Listener<MootResponses.MootBoardPostResponse> listener,
                               ApiErrorListener errorListener) {
        // The path is "/moot/posts/{postNo}", with no lounge or board number in it.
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
        // A POST with no params sends an empty form body.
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
        // The paging params go into the GET query.
        return new ApiClient(loungeNo).send(Request.GET, postPath(boardNo, postNo) + "/comments", params,
            MootResponses.MootBoardPostCommentsResponse.class, listener, errorListener);
    }

    /** A comment followed by its replies. */
    public static MootCancelableRequest<MootResponses.MootBoardPostCommentsResponse> getReplies(
        int loungeNo, int boardNo, long postNo, long commentNo, Map<String, String> params,
        Response.Listener<MootResponses.MootBoardPostCommentsResponse> listener, ApiErrorListener errorListener) {
        // The path is e.g. "/boards/3/posts/42/comments/7/replies".
        return new ApiClient(loungeNo).send(Request.GET, commentPath(boardNo, postNo, commentNo) + "/replies", params,
            MootResponses.MootBoardPostCommentsResponse.class, listener, errorListener);
    }

    public static void deleteComment(int loungeNo, int boardNo, long postNo, long commentNo,
                                     Response.Listener<MootResponses.NullResponse> listener,
                                     ApiErrorListener errorListener) {
        // DELETE goes to the comment's own path, with no params.
        new ApiClient(loungeNo).send(Request.DELETE, commentPath(boardNo, postNo, commentNo), null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    public static void reportComment(int loungeNo, int boardNo, long postNo, long commentNo,
                                     Response.Listener<MootResponses.NullResponse> listener,
                                     ApiErrorListener errorListener) {
        // The report is a POST to the comment's path plus "/report".
        new ApiClient(loungeNo).send(Request.POST, commentPath(boardNo, postNo, commentNo) + "/report", null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    public static void reportArticle(int loungeNo, int boardNo, long postNo,
                                     Response.Listener<MootResponses.NullResponse> listener,
                                     ApiErrorListener errorListener) {
        // The report is a POST to the post's path plus "/report".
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
        // Both use one path: POST adds the like, DELETE takes it back.
        new ApiClient(loungeNo).send(like ? Request.POST : Request.DELETE, postPath(boardNo, postNo) + "/like", null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    /** Picks one choice of a poll, or drops it again when deselect is true. */
    public static void votePoll(boolean deselect, int loungeNo, int boardNo, long postNo, long pollNo, long subjectNo,
                                Response.Listener<MootResponses.NullResponse> listener,
                                ApiErrorListener errorListener) {
        // The path is e.g. "/boards/3/posts/42/polls/5/subjects/2", with the method picking pick
        // or drop.
        new ApiClient(loungeNo).send(deselect ? Request.DELETE : Request.POST,
            postPath(boardNo, postNo) + "/polls/" + pollNo + "/subjects/" + subjectNo, null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    /** Casts the choices picked so far, after which the post shows the poll's result. */
    public static void requestPollResult(int loungeNo, int boardNo, long postNo, long pollNo,
                                         Response.Listener<MootResponses.NullResponse> listener,
                                         ApiErrorListener errorListener) {
        // This sends no choices itself; it acts on those already picked with votePoll.
        new ApiClient(loungeNo).send(Request.POST, postPath(boardNo, postNo) + "/polls/" + pollNo + "/result", null,
            MootResponses.NullResponse.class, listener, errorListener);
    }

    /**
     * Writes a comment on the post; mentionCommentNo is the comment it answers, or -1 for a comment
     * on the post itself.
     */
    public static void writeComment(int loungeNo, int boardNo, long postNo, long mentionCommentNo, String text,
                                    Response.Listener<MootResponses.MootCommentPostResponse> listener,
                                    ApiErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        // Any negative number, not only -1, leaves mentionCommentNo out, and the comment then goes
        // on the post.
        if (mentionCommentNo >= 0) {
            params.put("mentionCommentNo", String.valueOf(mentionCommentNo));
        }
        new ApiClient(loungeNo).send(Request.POST, postPath(boardNo, postNo) + "/comments", params,
            MootResponses.MootCommentPostResponse.class, listener, errorListener);
    }

    /** Replaces the text of a comment. */
    public static void editComment(int loungeNo, int boardNo, long postNo, long commentNo, String text,
                                   Response.Listener<MootResponses.MootCommentPostResponse> listener,
                                   ApiErrorListener errorListener) {
        // PUT sends the text as a form body; singletonMap gives a one-entry map that cannot be
        // changed.
        new ApiClient(loungeNo).send(Request.PUT, commentPath(boardNo, postNo, commentNo),
            Collections.singletonMap("text", text), MootResponses.MootCommentPostResponse.class, listener,
            errorListener);
    }

    /** Writes a post on the board: its title and one text. */
    public static void writePost(int loungeNo, int boardNo, String title, String text,
                                 Response.Listener<MootResponses.MootBoardPostResponse> listener,
                                 ApiErrorListener errorListener) {
        // This uses the same form keys as editPost, through postParams.
        new ApiClient(loungeNo).send(Request.POST, "/boards/" + boardNo + "/posts", postParams(title, text),
            MootResponses.MootBoardPostResponse.class, listener, errorListener);
    }

    /** Gives the post a new title and text; its other blocks (photos, videos, polls) stay. */
    public static void editPost(int loungeNo, int boardNo, long postNo, String title, String text,
                                Response.Listener<MootResponses.MootBoardPostResponse> listener,
                                ApiErrorListener errorListener) {
        new ApiClient(loungeNo).send(Request.PUT, postPath(boardNo, postNo), postParams(title, text),
            MootResponses.MootBoardPostResponse.class, listener, errorListener);
    }

    /**
     * Writing and editing share the keys "title" and "text", so the two stay in step.
     */
    private static Map<String, String> postParams(String title, String text) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("text", text);
        return params;
    }

    /** The post with its title and texts in the member's language. */
    public static void translatePost(int loungeNo, int boardNo, long postNo,
                                     Response.Listener<MootResponses.MootTranslatePost> listener,
                                     ApiErrorListener errorListener) {
        // GET with no params: the server picks the language.
        new ApiClient(loungeNo).send(Request.GET, postPath(boardNo, postNo) + "/translation", null,
            MootResponses.MootTranslatePost.class, listener, errorListener);
    }

    /** A text, such as a comment's, in the member's language. */
    public static void translateText(int loungeNo, String text,
                                     Response.Listener<MootResponses.MootTranslateText> listener,
                                     ApiErrorListener errorListener) {
        // A POST, so the text goes in the form body and not in the URL.
        new ApiClient(loungeNo).send(Request.POST, "/translation", Collections.singletonMap("text", text),
            MootResponses.MootTranslateText.class, listener, errorListener);
    }

    /** The first page of a lounge's media, e.g. path "/photos" or "/videos". */
    public static void getMedia(ApiClient apiClient, String path,
                                Response.Listener<MootResponses.MootMediaResponse> listener,
                                ApiErrorListener errorListener) {
        // The caller's client picks the base, ApiClient.ROOT or a lounge's client, and the path is
        // relative to it.
        apiClient.send(Request.GET, path, null, MootResponses.MootMediaResponse.class, listener, errorListener);
    }

    /** The media page after the one whose paging is given. */
    public static void getMoreMedia(ApiClient apiClient, String path, Paging paging,
                                    Response.Listener<MootResponses.MootMediaResponse> listener,
                                    ApiErrorListener errorListener) {
        // paging must not be null; its next-page params become the GET query.
        apiClient.send(Request.GET, path, paging.getNextPageParams(), MootResponses.MootMediaResponse.class,
            listener, errorListener);
    }

    /** A member's profile and counts. */
    public static void requestLoungeUser(long userNo, Response.Listener<MootResponses.MootLoungeUserResponse> listener,
                                         ApiErrorListener errorListener) {
        // This goes through the top level, "/moot/users/{userNo}".
        ApiClient.ROOT.send(Request.GET, "/users/" + userNo, null,
            MootResponses.MootLoungeUserResponse.class, listener, errorListener);
    }

    /** Ends the member's session on the server. */
    public static void logout(Response.Listener<MootResponses.NullResponse> listener, ApiErrorListener errorListener) {
        // Only the server side is ended here; clearing UserInfoStore is a separate step.
        ApiClient.ROOT.send(Request.POST, "/logout", null, MootResponses.NullResponse.class, listener, errorListener);
    }
}
