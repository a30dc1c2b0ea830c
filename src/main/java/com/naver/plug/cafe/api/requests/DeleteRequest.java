package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.response.MediaResponse;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the cafe API in the form the glink (Korean) service uses where it differs from
 * RequestFactory's plug form (AppSdk.isPlugMode): profiles and uploads; and, in either service, the
 * cafe, a page, deleting an article, the signed-in member and the media lists.
 */
public class DeleteRequest {

    /** The signed-in member's id. */
    public static class UserResponse extends Response {
        /**
         * Filled from the answer body; read it only after a successful request.
         */
        public String userId;
    }

    /** The cafe's information. */
    public static Request<Responses.CafeInfo> create() {
        return RequestBuilders.COMMON.get("/cafe", Responses.CafeInfo.class);
    }

    /** A page of the API at the given path, e.g. one to show in a web view. */
    public static Request<Response> create(String path) {
        return RequestBuilders.COMMON.get(path, Response.class);
    }

    /** Deletes the article. */
    public static Request<Responses.DeleteResponse> create(int articleNo) {
        return RequestBuilders.COMMON.delete("/articles/" + articleNo, Responses.DeleteResponse.class);
    }

    /**
     * @param typeName the article list that the profile opens on, e.g. "write"
     */
    public static Request<Responses.ProfileInfo> forMember(String typeName, String memberId) {
        // typeName goes as the "type" query parameter, which RequestFactory's plug form never
        // sends; memberId is put into the path as it stands.
        return RequestBuilders.COMMON.get("/members/" + memberId + "/profile", typeParams(typeName),
                Responses.ProfileInfo.class);
    }

    /**
     * The signed-in member's own profile, with the same "type" parameter as forMember.
     */
    public static Request<Responses.ProfileInfo> forMyProfile(String typeName) {
        return RequestBuilders.COMMON.get("/members/me/profile", typeParams(typeName), Responses.ProfileInfo.class);
    }

    /**
     * A null typeName is stored as is, since HashMap accepts null values.
     */
    private static Map<String, String> typeParams(String typeName) {
        Map<String, String> params = new HashMap<>();
        params.put("type", typeName);
        return params;
    }

    /** Opens an upload session; its key serves every image uploaded after it. */
    public static Request<Responses.UploadInfo> createUploadInfoRequest() {
        return RequestBuilders.COMMON.post("/uploads", Responses.UploadInfo.class);
    }

    /**
     * uploadInfo must be the answer of createUploadInfoRequest, whose key names the session in the
     * path. The whole file is read into memory and sent as Base64 (see FileParams). Only the
     * response type differs from RequestFactory's version.
     */
    public static Request<Responses.ImageUploadResponse> createUploadRequest(Responses.UploadInfo uploadInfo, File file) {
        return RequestBuilders.COMMON.post("/uploads/" + uploadInfo.uploadKey + "/images", FileParams.of(file),
                Responses.ImageUploadResponse.class);
    }

    /**
     * A page of the cafe's images, after the given media; -1 and -1 ask for the first page.
     */
    public static Request<MediaResponse> imageRequest(int size, int lastArticleId, int lastAttachId) {
        // To go on after a page, pass its metadata's lastArticleId and lastAttachId.
        return RequestBuilders.COMMON.get("/media/images", pageParams(size, lastArticleId, lastAttachId),
                MediaResponse.class);
    }

    /** A page of the cafe's videos, paged like {@link #imageRequest}. */
    public static Request<MediaResponse> videoRequest(int size, int lastArticleId, int lastAttachId) {
        return RequestBuilders.COMMON.get("/media/videos", pageParams(size, lastArticleId, lastAttachId),
                MediaResponse.class);
    }

    /**
     * size is sent as "count". All three go as decimal text, so the first-page marker is sent as
     * "-1".
     */
    private static Map<String, String> pageParams(int size, int lastArticleId, int lastAttachId) {
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(size));
        params.put("lastArticleId", String.valueOf(lastArticleId));
        params.put("lastAttachId", String.valueOf(lastAttachId));
        return params;
    }
}
