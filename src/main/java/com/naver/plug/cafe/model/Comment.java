package com.naver.plug.cafe.model;

/**
 * A comment being written or edited: what the comment input sends. An id of -1 marks a new
 * comment; any other id is the number of the comment being edited.
 */
public class Comment {
    public int id;
    public int articleId;
    /** The comment this one replies to, or -1 for a comment on the article itself. */
    public int parentCommentNo;
    /** The member a reply is addressed to, or null. */
    public String targetUserIdNo;
    public String targetUserName;
    public String content;

    /**
     * Private so every Comment is made through newComment; content starts null.
     */
    private Comment(int id, int articleId, int parentCommentNo, String targetUserIdNo,
            String targetUserName) {
        this.id = id;
        this.articleId = articleId;
        this.parentCommentNo = parentCommentNo;
        this.targetUserIdNo = targetUserIdNo;
        this.targetUserName = targetUserName;
    }

    /**
     * Leaves targetUserName null; use the other overload when a reply should name the member it
     * answers.
     */
    public static Comment newComment(int id, int articleId, int parentCommentNo, String targetUserIdNo) {
        return new Comment(id, articleId, parentCommentNo, targetUserIdNo, null);
    }

    public static Comment newComment(int id, int articleId, int parentCommentNo, String targetUserIdNo,
            String targetUserName) {
        return new Comment(id, articleId, parentCommentNo, targetUserIdNo, targetUserName);
    }
}
