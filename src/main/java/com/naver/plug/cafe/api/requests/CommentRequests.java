package com.naver.plug.cafe.api.requests;

import com.google.gson.Gson;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests of an article's comments and replies.
 */
public class CommentRequests {
    /**
     * Sent as each page's count and also used by getReplyPage(), so changing it moves both
     * together.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * A page of the article's comments. Page 1 (or -1) holds the newest 20; each later page the 20
     * before them. Each page lists its comments oldest first, each with up to three replies.
     */
    public static Request<CommentModels> comments(int articleId, int page) {
        return RequestBuilders.COMMON.get("/articles/" + articleId + "/comments", pageParams(page),
                CommentModels.class);
    }

    /** A page of the replies to one comment, oldest first: page 1 holds the first 20. */
    public static Request<CommentModels> replies(int articleId, int parentCommentNo, int page) {
        return RequestBuilders.COMMON.get("/articles/" + articleId + "/comments/" + parentCommentNo + "/replies",
                pageParams(page), CommentModels.class);
    }

    /**
     * Deletes the comment. One that has replies stays listed as deleted; any other is gone.
     */
    public static Request<CommentEvent> delete(int articleId, CommentModels.ListedComment comment) {
        // Only commentNo is read from the comment.
        return RequestBuilders.COMMON.delete("/articles/" + articleId + "/comments/" + comment.commentNo,
                CommentEvent.class);
    }

    /**
     * Writes the comment on its article: a reply when it has a parent comment, addressed to its
     * target member when it names one.
     */
    public static Request<CommentEvent> write(Comment comment) {
        Map<String, String> params = new HashMap<>();
        params.put("content", comment.content);
        // -1 marks a comment on the article. The parameter is then left out, so the comment is
        // top-level.
        if (comment.parentCommentNo != -1) {
            params.put("parentCommentNo", String.valueOf(comment.parentCommentNo));
        }
        if (comment.targetUserIdNo != null) {
            params.put("targetUserIdNo", comment.targetUserIdNo);
        }
        return RequestBuilders.COMMON.post("/articles/" + comment.articleId + "/comments", params,
                CommentEvent.class);
    }

    /** Replaces the text of the comment numbered comment.id with comment.content. */
    public static Request<CommentEvent> edit(Comment comment) {
        Map<String, String> params = new HashMap<>();
        params.put("content", comment.content);
        // Uses comment.id, where delete() uses commentNo, so id must be set before editing.
        return RequestBuilders.COMMON.put("/articles/" + comment.articleId + "/comments/" + comment.id, params,
                CommentEvent.class);
    }

    private static Map<String, String> pageParams(int page) {
        Map<String, String> params = new HashMap<>();
        // Sent as given, so -1 reaches the server unchanged.
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(PAGE_SIZE));
        return params;
    }

    public static class CommentModels extends Response {
        public boolean success;
        public CommentPage result;

        public static class CommentPage {
            public List<ListedComment> commentList;
            public PageModel pageModel;
            /** The comment whose replies these are; null on a page of the article's comments. */
            public ListedComment parent;
            public CommentCount count;

            public boolean isFirstPage() {
                // Needs pageModel: a page without one throws NullPointerException here and in
                // getNextPage().
                return pageModel.prevPage == 0;
            }

            /** The page after this one, or 0 when this is the last. */
            public int getNextPage() {
                return pageModel.nextPage;
            }

            /** The comments of the page that reply to no other. */
            public List<ListedComment> getParentComments() {
                List<ListedComment> parents = new ArrayList<>();
                // Keeps the page's order, and commentList must not be null. Replies nested inside
                // a comment's replies list are not looked at.
                for (ListedComment comment : commentList) {
                    if (comment.isTopLevel()) {
                        parents.add(comment);
                    }
                }
                return parents;
            }
        }

        public static class PageModel {
            public int page;
            /** The page before, or 0 when this is the first. */
            public int prevPage;
            /** The page after, or 0 when this is the last. */
            public int nextPage;
        }

        /** The article's comment counts. */
        public static class CommentCount {
            /** The comments listed on the article, replies not counted. */
            public int exposeCount;
            /** All comments, replies included. */
            public int comment;
        }

        /** One comment or reply as the server lists it. */
        public static class ListedComment {
            public int commentNo;
            /** The comment this one replies to, or 0. */
            public int parentCommentNo;
            /**
             * Drives getReplyPage(), and is 0 when the JSON lacks it.
             */
            public int replyCount;
            public String userIdNo;
            public String userName;
            public String userProfileImage;
            public int memberLevel;
            public String writeDateTime;
            /** The text; cut short when fullTextKey is set. */
            public String content;
            /** The key of the full text of a comment cut short, else null. */
            public String fullTextKey;
            /** Tags left open where the text was cut, which the full text continues. */
            public List<String> openTags;
            public String targetUserIdNo;
            public String targetUserName;
            /** The names mentioned in the text, each with the id it stands for. */
            public Map<String, String> mentions;
            public boolean deleted;
            /** True when the signed-in member wrote it. */
            public boolean mine;
            /** The first replies, on a page of the article's comments. */
            public List<ListedComment> replies;

            /** The comment as JSON, to pass it in a screen's arguments. */
            public String toJsonString() {
                // Writes every field, nested replies included, with Gson's default settings.
                return new Gson().toJson(this);
            }

            public boolean isTopLevel() {
                // parentCommentNo is 0 when the JSON lacks the field, so such a comment counts as
                // top-level.
                return parentCommentNo == 0;
            }

            public boolean isReply() {
                return !isTopLevel();
            }

            public boolean isDeleted() {
                return deleted;
            }

            public String getTargetUserIdNo() {
                return targetUserIdNo;
            }

            public String getTargetUserName() {
                return targetUserName;
            }

            public String getContent() {
                return content;
            }

            public String getFullTextKey() {
                return fullTextKey;
            }

            public List<String> getOpenTags() {
                // Returns an immutable empty list without storing it, so callers must not add to
                // the result.
                return openTags == null ? Collections.<String>emptyList() : openTags;
            }

            public List<ListedComment> getReplies() {
                return replies == null ? Collections.<ListedComment>emptyList() : replies;
            }

            /** The last page of the replies, where their list opens. */
            public int getReplyPage() {
                // Rounds up, with a floor of 1. For example, 0 or 20 replies give page 1, 21 give
                // (21 + 19) / 20 = 2, and 45 give 3.
                return Math.max(1, (replyCount + PAGE_SIZE - 1) / PAGE_SIZE);
            }

            public int getMemberLevel() {
                return memberLevel;
            }

            public String getWriteDate() {
                return DateFormatter.formatDateTime(writeDateTime);
            }
        }
    }

    /** The outcome of writing, editing or deleting a comment. */
    public static class CommentEvent extends Response {
        /**
         * Check success, since an answer can arrive with it false.
         */
        public boolean success;
        public String message;
        public Result result;

        public static class Result {
            /** The comment as it is now. */
            public CommentModels.ListedComment comment;
            /** The comment it replies to, as it is now; null for a comment on the article. */
            public CommentModels.ListedComment parent;
            /**
             * The article's comment counts after the change.
             */
            public CommentModels.CommentCount count;
        }

        public String getMessage() {
            return message;
        }
    }
}
