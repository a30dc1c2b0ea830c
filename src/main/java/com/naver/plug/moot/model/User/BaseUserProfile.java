package com.naver.plug.moot.model.User;

/**
 * A lounge member as shown beside a post or a comment: number, name, picture, level and title.
 */
public class BaseUserProfile {
    /**
     * Filled by Gson from JSON. With no setters, a profile does not change after it is read.
     */
    private long userNo;
    private String userName;
    private String profileImageUrl;
    /**
     * Shown only when displayLevel is true.
     */
    private int level;
    /** Whether the member lets the level be shown next to the title. */
    private boolean displayLevel;
    private String userTitle;

    public long getUserNo() {
        return userNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public int getLevel() {
        return level;
    }

    public boolean isDisplayLevel() {
        return displayLevel;
    }

    public String getUserTitle() {
        return userTitle;
    }
}
