package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.Request;

import java.io.File;

/**
 * Requests of the cafe API about articles, comments, profiles and image uploads.
 */
public class RequestFactory {

    public static Request<ArticleApi.ArticleDetail> article(int articleId) {
        return RequestBuilders.COMMON.get("/articles/" + articleId, ArticleApi.ArticleDetail.class);
    }

    /** The article in the reader's language. */
    public static Request<ArticleApi.ArticleDetail2> requestArticle(int articleId) {
        return RequestBuilders.COMMON.get("/articles/" + articleId + "/translation", ArticleApi.ArticleDetail2.class);
    }

    /** Reports the article to the cafe's managers. */
    public static Request<Responses.DeleteResponse> report(int articleId) {
        return RequestBuilders.COMMON.post("/articles/" + articleId + "/report", Responses.DeleteResponse.class);
    }

    /** The full text of a comment that the list shows cut short. */
    public static Request<Responses.CommentWriteResponse> requestFullText(String fullTextKey) {
        return RequestBuilders.COMMON.get("/comments/fullText/" + fullTextKey, Responses.CommentWriteResponse.class);
    }

    public static Request<Responses.ProfileInfo> forMember(String memberId) {
        return RequestBuilders.COMMON.get("/members/" + memberId + "/profile", Responses.ProfileInfo.class);
    }

    public static Request<Responses.ProfileInfo> forMyProfile() {
        return RequestBuilders.COMMON.get("/members/me/profile", Responses.ProfileInfo.class);
    }

    /** Opens an upload session; its key serves every image uploaded after it. */
    public static Request<Responses.UploadInfo> createUploadInfoRequest() {
        return RequestBuilders.COMMON.post("/uploads", Responses.UploadInfo.class);
    }

    public static Request<ArticleApi.UploadResult> createUploadRequest(Responses.UploadInfo uploadInfo, File file) {
        return RequestBuilders.COMMON.post("/uploads/" + uploadInfo.uploadKey + "/images", FileParams.of(file),
                ArticleApi.UploadResult.class);
    }
}
