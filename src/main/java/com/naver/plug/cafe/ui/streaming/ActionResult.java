/*
 * Carries the outcome of a check: success with no message, or failure with an optional message.
 * The private constructor means instances come only from the two factories.
 */
package com.naver.plug.cafe.ui.streaming;

public class ActionResult {
    public final boolean isSuccess;
    public final String errorMessage;

    private ActionResult(boolean isSuccess, String errorMessage) {
        this.isSuccess = isSuccess;
        this.errorMessage = errorMessage;
    }

    public static ActionResult ofSuccess() {
        return new ActionResult(true, null);
    }

    public static ActionResult ofFailure(String errorMessage) {
        return new ActionResult(false, errorMessage);
    }
}
