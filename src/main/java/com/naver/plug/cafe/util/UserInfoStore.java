/*
 * Keeps one shared instance holding the signed-in member's number and three counts. Each setter
 * overwrites one value, and clear() zeroes all four, as CafeUtils.afterLogout does after a logout.
 */
package com.naver.plug.cafe.util;

/**
 * The signed-in member's number and counts as the profile screen last loaded them; cleared on
 * logout.
 */
public class UserInfoStore {
    private static final UserInfoStore INSTANCE = new UserInfoStore();

    private long userNo;
    private int postCount;
    private int commentCount;
    private int likeCount;

    private UserInfoStore() {
    }

    public static UserInfoStore getInstance() {
        return INSTANCE;
    }

    public void setUserNo(long userNo) {
        this.userNo = userNo;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Package-private, so only code in this package can reset it; zero is also each field's value
     * before any setter runs.
     */
    void clear() {
        userNo = 0;
        postCount = 0;
        commentCount = 0;
        likeCount = 0;
    }
}
