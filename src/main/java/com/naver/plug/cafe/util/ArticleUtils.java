package com.naver.plug.cafe.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Small state the SDK keeps between runs in its own SharedPreferences (notice read time, hidden
 * notices, the floating widget's place, the last profile opened), and the host's on/off settings
 * read from its manifest meta-data.
 */
public class ArticleUtils {
    /**
     * Renaming this file or any key below loses what users already stored under the old name.
     */
    private static final String PREFERENCES = "com.naver.glink.preferences";
    private static final String KEY_NOTICE_READ_TIME = "pref_notice_read_time";
    private static final String KEY_HIDDEN_NOTICES = "pref_hidden_notices";
    private static final String KEY_WIDGET_SIDE = "pref_widget_position_side";
    private static final String KEY_WIDGET_Y = "pref_widget_position_y";
    private static final String KEY_WIDGET_FIRST_IS_LEFT = "pref_widget_first_position_isleft";
    private static final String KEY_WIDGET_FIRST_PERCENT = "pref_widget_first_position_percent";
    private static final String KEY_MEMBER_ID = "pref_member_id";

    /** Manifest meta-data switches of the host app. */
    private static final String META_COLLAPSE = "com.naver.glink.COLLAPSE";
    private static final String META_CHANNEL_LIST = "com.naver.glink.CHANNEL_LIST";

    private ArticleUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static boolean metaData(Context context, String key, boolean defaultValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app with no meta-data, or without this key, gets the default.
            return metaData == null ? defaultValue : metaData.getBoolean(key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to read the app's own package falls back to the default rather than
            // throwing.
            return defaultValue;
        }
    }

    /**
     * Touches can be forwarded to the game only from an Activity, and only on API 17 and later.
     */
    public static boolean isSupported(Context context) {
        // An application or service context is not an Activity, so it gives false on any API
        // level.
        return context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** On unless the host's manifest sets com.naver.glink.COLLAPSE to false. */
    public static boolean canCollapse(Context context) {
        return metaData(context, META_COLLAPSE, true);
    }

    /** Off unless the host's manifest sets com.naver.glink.CHANNEL_LIST to true. */
    public static boolean isChannelListEnabled(Context context) {
        return metaData(context, META_CHANNEL_LIST, false);
    }

    /** The time, in ms, the notice tab was last opened; 0 when never. */
    public static long getNoticeReadTime(Context context) {
        return preferences(context).getLong(KEY_NOTICE_READ_TIME, 0);
    }

    public static void setNoticeReadTime(Context context, long time) {
        // apply returns at once and writes to disk in the background.
        preferences(context).edit().putLong(KEY_NOTICE_READ_TIME, time).apply();
    }

    /** Records a pinned notice the user closed. */
    public static void hideNotice(Context context, int articleId) {
        // The stored set is copied before adding, because a set returned by getStringSet must not
        // be modified and in-place changes may not be saved.
        Set<String> hidden = new HashSet<>(preferences(context).getStringSet(KEY_HIDDEN_NOTICES, new HashSet<String>()));
        // Ids are stored as strings; hiding an id already hidden leaves the set unchanged.
        hidden.add(String.valueOf(articleId));
        preferences(context).edit().putStringSet(KEY_HIDDEN_NOTICES, hidden).apply();
    }

    /** True when the user closed this pinned notice. */
    public static boolean isNoticeHidden(Context context, int articleId) {
        // The returned set is only queried here, never changed, so it needs no copy.
        return preferences(context).getStringSet(KEY_HIDDEN_NOTICES, new HashSet<String>())
                .contains(String.valueOf(articleId));
    }

    /** Remembers the member whose profile was opened last. */
    public static void saveProfileMemberId(Context context, String memberId) {
        preferences(context).edit().putString(KEY_MEMBER_ID, memberId).apply();
    }

    /**
     * The widget's first place: pref_widget_first_position_isleft (boolean) and
     * pref_widget_first_position_percent (0..100 of the height; -1 when none is stored).
     */
    public static Bundle getWidgetFirstPosition(Context context) {
        SharedPreferences preferences = preferences(context);
        Bundle bundle = new Bundle();
        // The bundle keys reuse the preference key names. With nothing stored, the widget starts
        // on the left and the percent is -1.
        bundle.putBoolean(KEY_WIDGET_FIRST_IS_LEFT, preferences.getBoolean(KEY_WIDGET_FIRST_IS_LEFT, true));
        bundle.putInt(KEY_WIDGET_FIRST_PERCENT, preferences.getInt(KEY_WIDGET_FIRST_PERCENT, -1));
        return bundle;
    }

    /** x is the stored side code (-1 when nothing is stored), y the top offset in pixels. */
    public static Point getWidgetPosition(Context context) {
        SharedPreferences preferences = preferences(context);
        // y defaults to -1 as well when nothing is stored.
        return new Point(preferences.getInt(KEY_WIDGET_SIDE, -1), preferences.getInt(KEY_WIDGET_Y, -1));
    }

    public static void saveWidgetPosition(Context context, int side, int y) {
        // Both values go in one edit, so they are saved together.
        preferences(context).edit().putInt(KEY_WIDGET_SIDE, side).putInt(KEY_WIDGET_Y, y).apply();
    }
}
