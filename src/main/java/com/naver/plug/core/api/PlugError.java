/*
 * Carries an API error's code and message. Request fills one from the server's JSON error body, or
 * builds a NETWORK_ERROR when no usable body came back; the is...Error tests compare the code with
 * the constants below.
 */
package com.naver.plug.core.api;

/**
 * An API error: the code and message the server answered with, or a local one when no answer came.
 */
public class PlugError {
    /**
     * Local code used when the network is down or no error body could be read.
     */
    public static final int NETWORK_ERROR = -1;
    public static final int LOGIN_REQUIRED = 401;
    public static final int NEED_JOIN = 11001;
    public static final int PENDING_JOIN = 11002;
    public static final int AGREE_TERMS = 11003;

    public int errorCode;
    public String errorMessage;

    public PlugError() {
    }

    public PlugError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean hasErrorMessage() {
        return errorMessage != null && errorMessage.length() > 0;
    }

    public boolean isLoginError() {
        return errorCode == LOGIN_REQUIRED;
    }

    public boolean isNeedJoinError() {
        return errorCode == NEED_JOIN;
    }

    public boolean isPendingJoinError() {
        return errorCode == PENDING_JOIN;
    }

    public boolean isAgreeTermsError() {
        return errorCode == AGREE_TERMS;
    }

    @Override
    public String toString() {
        return "PlugError{" + errorCode + ", " + errorMessage + "}";
    }
}
