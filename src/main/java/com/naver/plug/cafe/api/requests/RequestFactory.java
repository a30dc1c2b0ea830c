package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the cafe API about articles, comments, profiles and image uploads.
 */
public class RequestFactory {

    /**
     * A page of a menu's articles, newest first: page 1 holds the newest count, with the notices
     * pinned above them. Menu 0 lists the articles of every menu, menu -4 the popular articles.
     */
    public static Request<Responses.ArticlesResponse> articles(int menuId, int page, int count) {
        // Pages count from 1. Both values are sent as decimal text.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return RequestBuilders.COMMON.get("/menus/" + menuId + "/articles", params, Responses.ArticlesResponse.class);
    }

    /**
     * A page of the articles whose subject or text holds the query, in one menu (0 for all),
     * sorted by "NEWEST" or "ACC" (best match first). The subjects mark the matches with <b>.
     */
    public static Request<Responses.ArticlesResponse> searchArticles(int menuId, String query, String sortBy, int page,
            int count) {
        // menuId is always sent, with 0 meaning every menu. sortBy is sent as given, so it must be
        // one of the two values named above.
        Map<String, String> params = new HashMap<>();
        params.put("menuId", String.valueOf(menuId));
        params.put("query", query);
        params.put("sortBy", sortBy);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return RequestBuilders.COMMON.get("/articles/search", params, Responses.ArticlesResponse.class);
    }

    /**
     * The article, read as ArticleApi.ArticleDetail.
     */
    public static Request<ArticleApi.ArticleDetail> article(int articleId) {
        return RequestBuilders.COMMON.get("/articles/" + articleId, ArticleApi.ArticleDetail.class);
    }

    /**
     * Writes a new article in the menu. The contents are the body as a JSON array in the form the
     * server sends it back: {"type": "text", "text"}, {"type": "image", "url"}, and
     * {"type": "video", "videoId", "thumbnailUrl"} or, for a video just uploaded, {"type": "video", "videoUrl"}.
     */
    public static Request<Responses.DeleteResponse> writeArticle(int menuId, String subject, String contents) {
        // The answer is read as DeleteResponse, the same type that modify, delete and report use.
        return RequestBuilders.COMMON.post("/articles", articleParams(menuId, subject, contents),
                Responses.DeleteResponse.class);
    }

    /** Gives the article a new menu, subject and body, the body as in {@link #writeArticle}. */
    public static Request<Responses.DeleteResponse> modifyArticle(int articleId, int menuId, String subject,
            String contents) {
        // articleParams always sends menu, subject and body together, so all three must be given
        // even when only one changes.
        return RequestBuilders.COMMON.put("/articles/" + articleId, articleParams(menuId, subject, contents),
                Responses.DeleteResponse.class);
    }

    /**
     * Shared by write and modify, so both always send the same three parameter names.
     */
    private static Map<String, String> articleParams(int menuId, String subject, String contents) {
        Map<String, String> params = new HashMap<>();
        params.put("menuId", String.valueOf(menuId));
        params.put("subject", subject);
        params.put("contents", contents);
        return params;
    }

    /** The article in the reader's language. */
    public static Request<ArticleApi.ArticleTranslation> requestArticleTranslation(int articleId) {
        return RequestBuilders.COMMON.get("/articles/" + articleId + "/translation", ArticleApi.ArticleTranslation.class);
    }

    /** Reports the article to the cafe's managers. */
    public static Request<Responses.DeleteResponse> report(int articleId) {
        return RequestBuilders.COMMON.post("/articles/" + articleId + "/report", Responses.DeleteResponse.class);
    }

    /** The full text of a comment that the list shows cut short. */
    public static Request<Responses.CommentWriteResponse> requestFullText(String fullTextKey) {
        // The key comes from the cut-short comment and goes into the path as it stands.
        return RequestBuilders.COMMON.get("/comments/fullText/" + fullTextKey, Responses.CommentWriteResponse.class);
    }

    /**
     * Sends no "type" parameter, unlike DeleteRequest.forMember in the glink form.
     */
    public static Request<Responses.ProfileInfo> forMember(String memberId) {
        return RequestBuilders.COMMON.get("/members/" + memberId + "/profile", Responses.ProfileInfo.class);
    }

    /**
     * The signed-in member's own profile, with no "type" parameter.
     */
    public static Request<Responses.ProfileInfo> forMyProfile() {
        return RequestBuilders.COMMON.get("/members/me/profile", Responses.ProfileInfo.class);
    }

    /** Opens an upload session; its key serves every image uploaded after it. */
    public static Request<Responses.UploadInfo> createUploadInfoRequest() {
        // Same path and method as DeleteRequest.createUploadInfoRequest.
        return RequestBuilders.COMMON.post("/uploads", Responses.UploadInfo.class);
    }

    /**
     * Same path and parameters as DeleteRequest.createUploadRequest. Only the answer type differs.
     */
    public static Request<ArticleApi.UploadResult> createUploadRequest(Responses.UploadInfo uploadInfo, File file) {
        return RequestBuilders.COMMON.post("/uploads/" + uploadInfo.uploadKey + "/images", FileParams.of(file),
                ArticleApi.UploadResult.class);
    }
}
