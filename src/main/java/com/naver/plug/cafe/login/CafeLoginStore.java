package com.naver.plug.cafe.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in member as stored on the device: their access token, login id and user number,
 * kept in the SDK's shared preferences so a sign-in outlives the app.
 */
public class CafeLoginStore {
    /**
     * Every key below lives in this one private preferences file, so renaming it loses each stored
     * sign-in.
     */
    private static final String PREFERENCES = "com.naver.glink.login";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_LOGIN_ID = "loginId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_LOUNGE_NO = "loungeNo";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The token of the member signed in now, or null when no one is. */
    public static String getAccessToken(Context context) {
        // Any stored token is returned as is, even an empty one; LoginHelper.isLogin treats an
        // empty token as signed out.
        return preferences(context).getString(KEY_ACCESS_TOKEN, null);
    }

    static void setAccessToken(Context context, String accessToken) {
        // apply() writes to disk in the background, but a read right after it already sees the new
        // value.
        preferences(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    /** The id the member last signed in with, or "" when none is stored. */
    public static String getLoginId(Context context) {
        return preferences(context).getString(KEY_LOGIN_ID, "");
    }

    public static void setLoginId(Context context, String loginId) {
        preferences(context).edit().putString(KEY_LOGIN_ID, loginId).apply();
    }

    /** The member's user number, or -1 when none is stored. */
    public static int getUserId(Context context) {
        // -1 is the "none stored" marker, so callers must not take it as a user number.
        return preferences(context).getInt(KEY_USER_ID, -1);
    }

    static void setUserId(Context context, int userId) {
        preferences(context).edit().putInt(KEY_USER_ID, userId).apply();
    }

    static void setLoungeNo(Context context, int loungeNo) {
        preferences(context).edit().putInt(KEY_LOUNGE_NO, loungeNo).apply();
    }
}
