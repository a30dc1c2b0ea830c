package com.naver.plug.cafe.util;

/**
 * Callback types shared by screens.
 */
public class CallbackUtils {

    private CallbackUtils() {
    }

    /** Hears whether a vote on a comment went through. */
    public interface CommentVoteResultCallback {
        /**
         * Only a boolean is passed; no reason is given when result is false.
         */
        void onResult(boolean result);
    }
}
