package com.naver.plug.cafe.util;

import com.naver.plug.cafe.api.requests.CafeRequests;

/**
 * Steps shared by the cafe and lounge screens.
 */
public class CafeUtils {

    private CafeUtils() {
    }

    /**
     * Drops what belonged to the member who just logged out: the cached request answers and the
     * stored profile counts.
     */
    public static void afterLogout() {
        // Both stores are cleared, so the next member to log in sees none of the previous member's
        // answers or counts.
        CafeRequests.reset();
        UserInfoStore.getInstance().clear();
    }
}
