package com.naver.plug.moot.login;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.login.CafeLoginStore;
import com.naver.plug.cafe.login.LoginHelper;

/**
 * The signed-in member, as the lounge screens ask for it. Sign-in itself is the cafe's: this reads
 * what it stored.
 */
public class LoginManager {

    /**
     * Only static lookups; not to be made.
     */
    private LoginManager() {
    }

    public static boolean isLoggedIn() {
        return LoginHelper.getInstance().isLogin(AppSdk.getContext());
    }

    /** The signed-in member's number. */
    public static long getCurrentUserNo() {
        // Read from the cafe's login store. Comment.isMine asks isLoggedIn first before comparing
        // with this.
        return CafeLoginStore.getUserId(AppSdk.getContext());
    }
}
