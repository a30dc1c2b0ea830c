package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The routes about articles: an article, its likes, reports and deletion, the popular articles,
 * and an article's comments and replies.
 */
class ArticleRoutes {
    /** Longer comment texts are listed cut short, with a key to their full text. */
    private static final int LISTED_TEXT_LENGTH = 100;

    static void register(ApiServer server, final Store store) {
        server.route("GET", "/articles/popular", call -> {
            List<Store.Article> readable = new ArrayList<>();
            for (Store.Article article : store.articles.values()) {
                if (store.canRead(call.member(), store.board(article.menuId))) {
                    readable.add(article);
                }
            }
            // The most liked first, then the most read.
            Collections.sort(readable, (a, b) -> a.likers.size() != b.likers.size()
                    ? b.likers.size() - a.likers.size() : b.readCount - a.readCount);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Article article : readable.subList(0, Math.min(10, readable.size()))) {
                rows.add(row(store, article));
            }
            return Collections.singletonMap("articles", rows);
        });

        server.route("GET", "/articles/(\\d+)", call -> {
            Store.Article article = readable(store, call);
            article.readCount++;
            return detail(store, article, call.member());
        });

        // There is no translator here: the text comes back as it was written.
        server.route("GET", "/articles/(\\d+)/translation", call -> {
            Store.Article article = readable(store, call);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("subject", article.subject);
            answer.put("contents", contents(store, article));
            return answer;
        });

        server.route("POST", "/articles/(\\d+)/report", call -> {
            Store.Member member = call.signedInMember();
            readable(store, call).reporters.add(member.memberId);
            return Collections.singletonMap("success", true);
        });

        server.route("DELETE", "/articles/(\\d+)", call -> {
            Store.Member member = call.signedInMember();
            Store.Article article = store.article(call.pathInt(1));
            if (!article.writerId.equals(member.memberId) && member.level != Store.MANAGER_LEVEL) {
                throw ApiError.forbidden("Only the writer may delete this article.");
            }
            store.articles.remove(article.articleId);
            store.comments.values().removeIf(comment -> comment.articleId == article.articleId);
            return Collections.singletonMap("success", true);
        });

        server.route("GET", "/articles/(\\d+)/like", call -> like(readable(store, call), call.member()));

        // Likes the article, or takes the member's like back.
        server.route("POST", "/articles/(\\d+)/like", call -> {
            Store.Member member = call.cafeMember();
            Store.Article article = readable(store, call);
            if (!article.likers.remove(member.memberId)) {
                article.likers.add(member.memberId);
            }
            return like(article, member);
        });

        // Page 1 (or -1) holds the newest 20 comments on the article, page 2 the 20 before them.
        server.route("GET", "/articles/(\\d+)/comments", call -> {
            Store.Article article = readable(store, call);
            int size = call.intParam("count", 20);
            int page = Math.max(1, call.intParam("page", 1));
            List<Store.Comment> all = store.children(article.articleId, 0);
            int to = Math.max(0, all.size() - size * (page - 1));
            int from = Math.max(0, to - size);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Comment comment : all.subList(from, to)) {
                list.add(comment(store, comment, call.member(), true));
            }
            return commentPage(store, article, list, null, page, from > 0 ? page + 1 : 0);
        });

        // Page 1 holds the first 20 replies, page 2 the 20 after them.
        server.route("GET", "/articles/(\\d+)/comments/(\\d+)/replies", call -> {
            Store.Article article = readable(store, call);
            Store.Comment parent = comment(store, article, call.pathInt(2));
            int size = call.intParam("count", 20);
            int page = Math.max(1, call.intParam("page", 1));
            List<Store.Comment> all = store.children(article.articleId, parent.commentNo);
            int from = Math.min(all.size(), size * (page - 1));
            int to = Math.min(all.size(), from + size);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Comment reply : all.subList(from, to)) {
                list.add(comment(store, reply, call.member(), false));
            }
            return commentPage(store, article, list, comment(store, parent, call.member(), false), page,
                    to < all.size() ? page + 1 : 0);
        });

        // A comment with replies stays as deleted; any other is gone, and so is a deleted comment
        // whose last reply goes.
        server.route("DELETE", "/articles/(\\d+)/comments/(\\d+)", call -> {
            Store.Member member = call.signedInMember();
            Store.Article article = store.article(call.pathInt(1));
            Store.Comment comment = comment(store, article, call.pathInt(2));
            if (!comment.writerId.equals(member.memberId) && member.level != Store.MANAGER_LEVEL) {
                throw ApiError.forbidden("Only the writer may delete this comment.");
            }
            comment.deleted = true;
            comment.content = null;
            if (store.children(article.articleId, comment.commentNo).isEmpty()) {
                store.comments.remove(comment.commentNo);
            }
            Store.Comment parent = store.comments.get(comment.parentCommentNo);
            if (parent != null && parent.deleted && store.children(article.articleId, parent.commentNo).isEmpty()) {
                store.comments.remove(parent.commentNo);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("comment", comment(store, comment, member, false));
            result.put("parent", parent == null ? null : comment(store, parent, member, false));
            result.put("count", commentCount(store, article));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("success", true);
            answer.put("message", "The comment is deleted.");
            answer.put("result", result);
            return answer;
        });

        server.route("GET", "/comments/fullText/c(\\d+)", call -> {
            Store.Comment comment = store.comments.get(call.pathInt(1));
            if (comment == null || comment.deleted) {
                throw ApiError.notFound("comment");
            }
            return Collections.singletonMap("result", comment.content);
        });
    }

    /** The article of the path, if the member may read it. */
    static Store.Article readable(Store store, Call call) throws ApiError {
        Store.Article article = store.article(call.pathInt(1));
        if (!store.canRead(call.member(), store.board(article.menuId))) {
            call.cafeMember();
        }
        return article;
    }

    static Store.Comment comment(Store store, Store.Article article, int commentNo) throws ApiError {
        Store.Comment comment = store.comments.get(commentNo);
        if (comment == null || comment.articleId != article.articleId) {
            throw ApiError.notFound("comment");
        }
        return comment;
    }

    /** An article as a list shows it. */
    static Map<String, Object> row(Store store, Store.Article article) {
        Store.Member writer = store.members.get(article.writerId);
        String thumbnail = null;
        boolean movie = false;
        for (Store.Part part : article.parts) {
            if (thumbnail == null && part.fileId != null) {
                thumbnail = store.fileUrl(part.fileId);
            }
            movie |= "video".equals(part.type);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("articleId", article.articleId);
        row.put("subject", article.subject);
        row.put("writerNickname", writer.nickname);
        row.put("writeDateTime", Store.time(article.writeTime));
        row.put("commentCount", commentCount(store, article).get("comment"));
        row.put("readCount", article.readCount);
        row.put("thumbnailImage", thumbnail);
        row.put("movie", movie);
        row.put("gif", false);
        return row;
    }

    private static Map<String, Object> detail(Store store, Store.Article article, Store.Member viewer) {
        Store.Member writer = store.members.get(article.writerId);
        boolean joined = viewer != null && Store.MEMBER.equals(viewer.status);
        String notJoined = viewer == null ? "Sign in first." : "Join the cafe first.";
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("articleId", article.articleId);
        detail.put("menuId", article.menuId);
        detail.put("menuName", store.board(article.menuId).menuName);
        detail.put("subject", article.subject);
        detail.put("contents", contents(store, article));
        detail.put("writerId", writer.memberId);
        detail.put("writerNickname", writer.nickname);
        detail.put("writerProfileImageUrl", store.fileUrl(writer.profileFileId));
        detail.put("writerMemberTypeName", writer.levelName);
        detail.put("writerMemberLevel", writer.level);
        detail.put("writeDateTime", Store.time(article.writeTime));
        detail.put("readCount", article.readCount);
        detail.put("linkUrl", store.cafeUrl + "/" + article.articleId);
        detail.put("isWriter", viewer != null && viewer.memberId.equals(writer.memberId));
        detail.put("isLikeable", joined);
        detail.put("isCommentWritable", joined);
        detail.put("likeAuthDesc", joined ? null : notJoined);
        detail.put("commentAuthDesc", joined ? null : notJoined);
        detail.put("cafeMemberLevel", viewer == null ? 0 : viewer.level);
        return detail;
    }

    /** The article's text, images and videos, in order. */
    private static List<Map<String, Object>> contents(Store store, Store.Article article) {
        List<Map<String, Object>> contents = new ArrayList<>();
        for (Store.Part part : article.parts) {
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("type", part.type);
            if ("text".equals(part.type)) {
                content.put("text", part.text);
            } else if ("image".equals(part.type)) {
                content.put("url", store.fileUrl(part.fileId));
            } else {
                content.put("videoId", part.videoId);
                content.put("thumbnailUrl", store.fileUrl(part.fileId));
            }
            contents.add(content);
        }
        return contents;
    }

    private static Map<String, Object> like(Store.Article article, Store.Member viewer) {
        Map<String, Object> like = new LinkedHashMap<>();
        like.put("articleId", article.articleId);
        like.put("count", article.likers.size());
        like.put("isReacted", viewer != null && article.likers.contains(viewer.memberId));
        return like;
    }

    private static Map<String, Object> commentPage(Store store, Store.Article article, List<Map<String, Object>> list,
            Map<String, Object> parent, int page, int nextPage) {
        Map<String, Object> pageModel = new LinkedHashMap<>();
        pageModel.put("page", page);
        pageModel.put("prevPage", page - 1);
        pageModel.put("nextPage", nextPage);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("commentList", list);
        result.put("pageModel", pageModel);
        result.put("parent", parent);
        result.put("count", commentCount(store, article));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("result", result);
        return answer;
    }

    /** The comments listed on the article, and all its comments that are not deleted. */
    static Map<String, Object> commentCount(Store store, Store.Article article) {
        int comments = 0;
        for (Store.Comment comment : store.comments.values()) {
            if (comment.articleId == article.articleId && !comment.deleted) {
                comments++;
            }
        }
        Map<String, Object> count = new LinkedHashMap<>();
        count.put("exposeCount", store.children(article.articleId, 0).size());
        count.put("comment", comments);
        return count;
    }

    /**
     * A comment as a page lists it; on a page of the article's comments, with its first three
     * replies. A member mentioned as "@memberId" in the text is named in its mentions.
     */
    static Map<String, Object> comment(Store store, Store.Comment comment, Store.Member viewer,
            boolean withReplies) {
        Store.Member writer = store.members.get(comment.writerId);
        List<Store.Comment> replies = store.children(comment.articleId, comment.commentNo);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("commentNo", comment.commentNo);
        item.put("parentCommentNo", comment.parentCommentNo);
        item.put("replyCount", replies.size());
        item.put("userIdNo", writer.memberId);
        item.put("userName", writer.nickname);
        item.put("userProfileImage", store.fileUrl(writer.profileFileId));
        item.put("memberLevel", writer.level);
        item.put("writeDateTime", Store.time(comment.writeTime));
        item.put("deleted", comment.deleted);
        item.put("mine", viewer != null && viewer.memberId.equals(writer.memberId));
        if (comment.targetUserIdNo != null) {
            item.put("targetUserIdNo", comment.targetUserIdNo);
            item.put("targetUserName", store.members.get(comment.targetUserIdNo).nickname);
        }
        if (comment.content != null) {
            boolean cut = comment.content.length() > LISTED_TEXT_LENGTH;
            item.put("content", cut ? comment.content.substring(0, LISTED_TEXT_LENGTH) : comment.content);
            item.put("fullTextKey", cut ? "c" + comment.commentNo : null);
            Map<String, String> mentions = new LinkedHashMap<>();
            for (Store.Member member : store.members.values()) {
                if (comment.content.contains("@" + member.memberId)) {
                    mentions.put(member.memberId, member.nickname);
                }
            }
            item.put("mentions", mentions);
        }
        if (withReplies) {
            List<Map<String, Object>> first = new ArrayList<>();
            for (Store.Comment reply : replies.subList(0, Math.min(3, replies.size()))) {
                first.add(comment(store, reply, viewer, false));
            }
            item.put("replies", first);
        }
        return item;
    }
}
