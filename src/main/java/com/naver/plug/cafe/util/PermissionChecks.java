package com.naver.plug.cafe.util;

import android.content.Context;

import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.model.lounge.Permissions;

/**
 * Asks the lounge server what the member may do on a board.
 */
public class PermissionChecks {

    /** Hears whether the permission is held. */
    public interface Callback {
        void onChecked(boolean allowed);
    }

    private PermissionChecks() {
    }

    /**
     * Answers true when the board's permissions for the member include the one asked for; a failed
     * request answers false.
     */
    public static void check(Context context, int loungeNo, int boardNo, final Permissions.Permission permission,
                             final Callback callback) {
        // Only the request's answer matters here, and both outcomes reach the callback: a missing
        // permission list counts as not allowed.
        MootRequests.getBoardPermissions(loungeNo, boardNo,
                response -> callback.onChecked(response.data != null && response.data.contains(permission)),
                error -> callback.onChecked(false));
    }
}
