package apiserver;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The routes of the article screen beside ArticleRoutes: writing and editing a comment, and the
 * article's web page, which the article screen shows.
 */
class CommentRoutes {

    static void register(ApiServer server, final Store store) {
        // A comment on the article, or a reply to one of its comments (parentCommentNo), addressed
        // to a member (targetUserIdNo) when it names one.
        server.route("POST", "/articles/(\\d+)/comments", call -> {
            Store.Member member = call.cafeMember();
            Store.Article article = ArticleRoutes.readable(store, call);
            String content = content(call);
            int parentCommentNo = call.intParam("parentCommentNo", 0);
            if (parentCommentNo != 0) {
                ArticleRoutes.comment(store, article, parentCommentNo);
            }
            String targetUserIdNo = call.param("targetUserIdNo");
            if (targetUserIdNo != null) {
                store.member(targetUserIdNo);
            }
            Store.Comment comment = new Store.Comment();
            comment.commentNo = store.nextId();
            comment.articleId = article.articleId;
            comment.parentCommentNo = parentCommentNo;
            comment.writerId = member.memberId;
            comment.content = content;
            comment.writeTime = System.currentTimeMillis();
            comment.targetUserIdNo = targetUserIdNo;
            store.comments.put(comment.commentNo, comment);
            return commentEvent(store, article, comment, member, "The comment is written.");
        });

        // Only its writer may change a comment's text.
        server.route("PUT", "/articles/(\\d+)/comments/(\\d+)", call -> {
            Store.Member member = call.signedInMember();
            Store.Article article = store.article(call.pathInt(1));
            Store.Comment comment = ArticleRoutes.comment(store, article, call.pathInt(2));
            if (comment.deleted) {
                throw ApiError.notFound("comment");
            }
            if (!comment.writerId.equals(member.memberId)) {
                throw ApiError.forbidden("Only the writer may edit this comment.");
            }
            comment.content = content(call);
            return commentEvent(store, article, comment, member, "The comment is saved.");
        });

        // The article and its comments as a web page. Each comment's "Reply" and "Replies" links
        // hand the comment, as the comment lists give it, to the screen's "plug" script object.
        server.route("GET", "/articles/(\\d+)/page", call -> {
            Store.Article article = ArticleRoutes.readable(store, call);
            try {
                return new ApiServer.Raw("text/html; charset=UTF-8",
                        page(store, article, call.member()).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String content(Call call) throws ApiError {
        String content = call.param("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(400, 400, "Write the comment first.");
        }
        return content;
    }

    /** The comment as it is now, the comment it replies to, and the article's comment counts. */
    private static Map<String, Object> commentEvent(Store store, Store.Article article, Store.Comment comment,
            Store.Member member, String message) {
        Store.Comment parent = store.comments.get(comment.parentCommentNo);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("comment", ArticleRoutes.comment(store, comment, member, false));
        result.put("parent", parent == null ? null : ArticleRoutes.comment(store, parent, member, false));
        result.put("count", ArticleRoutes.commentCount(store, article));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("message", message);
        answer.put("result", result);
        return answer;
    }

    private static String page(Store store, Store.Article article, Store.Member viewer) {
        Gson gson = new Gson();
        Store.Member writer = store.members.get(article.writerId);
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(article.subject)).append("</title>")
                .append("<style>body{font-family:sans-serif;margin:12px;color:#222}img{max-width:100%}")
                .append(".menu{color:#03a94f}.info{color:#999;font-size:12px}")
                .append(".comment{border-top:1px solid #ddd;padding:8px 0}a{color:#3b7adb;margin-right:12px}")
                .append("</style></head><body>");
        html.append("<div class=\"menu\">").append(escape(store.board(article.menuId).menuName)).append("</div>")
                .append("<h2>").append(escape(article.subject)).append("</h2>")
                .append("<div class=\"info\">").append(escape(writer.nickname)).append(" &middot; ")
                .append(Store.time(article.writeTime)).append(" &middot; Reads ").append(article.readCount)
                .append(" &middot; Likes ").append(article.likers.size()).append("</div>");
        for (Store.Part part : article.parts) {
            if ("text".equals(part.type)) {
                html.append("<p>").append(escape(part.text)).append("</p>");
            } else if ("image".equals(part.type)) {
                html.append("<p><img src=\"").append(escape(store.fileUrl(part.fileId))).append("\"></p>");
            } else {
                html.append("<p class=\"video\"><img src=\"").append(escape(store.fileUrl(part.fileId)))
                        .append("\" alt=\"Video\"></p>");
            }
        }
        html.append("<h3>Comments (").append(ArticleRoutes.commentCount(store, article).get("comment"))
                .append(")</h3>");
        for (Store.Comment comment : store.children(article.articleId, 0)) {
            Store.Member commenter = store.members.get(comment.writerId);
            int replyCount = store.children(article.articleId, comment.commentNo).size();
            String json = gson.toJson(ArticleRoutes.comment(store, comment, viewer, false));
            html.append("<div class=\"comment\" data-comment=\"").append(escape(json)).append("\">");
            if (comment.deleted) {
                html.append("<p>This comment is deleted.</p>");
            } else {
                html.append("<b>").append(escape(commenter.nickname)).append("</b> <span class=\"info\">")
                        .append(Store.time(comment.writeTime)).append("</span>")
                        .append("<p>").append(escape(comment.content)).append("</p>")
                        .append(link("Reply", true));
            }
            if (replyCount > 0) {
                html.append(link("Replies (" + replyCount + ")", false));
            }
            html.append("</div>");
        }
        return html.append("</body></html>").toString();
    }

    /** A link handing its comment to plug.showReplies(commentJson, reply). */
    private static String link(String text, boolean reply) {
        return "<a href=\"javascript:void(0)\" onclick=\"plug.showReplies(this.parentNode.getAttribute("
                + "'data-comment'), " + reply + ")\">" + escape(text) + "</a>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
