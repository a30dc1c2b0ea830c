package com.naver.plug.moot.model.lounge;

/**
 * What a member may do on a board.
 */
public class Permissions {
    /**
     * Gson reads these from their names. A name not listed here comes back as a null element in
     * the list.
     */
    public enum Permission {
        POST_WRITE,
        COMMENT_WRITE
    }
}
