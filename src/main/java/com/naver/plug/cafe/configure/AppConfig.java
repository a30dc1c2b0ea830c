package com.naver.plug.cafe.configure;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The SDK's settings, read from the host app's manifest meta-data when the SDK starts, and the
 * sizes of the screen the SDK's views are laid out for.
 */
public class AppConfig {
    /** Meta-data key of the API server's base URL, e.g. "https://api.example/plug". */
    public static final String META_API_URL = "com.naver.glink.API_URL";
    /** The cafe id the host registered for the glink (Korean) service. */
    public static final String META_GLINK_ID = "com.naver.glink.GLINK_ID";
    /** The plug id the host registered for the plug (global) service. */
    public static final String META_PLUG_ID = "com.naver.glink.PLUG_ID";
    /** The lounge shown first; -1 (the default) shows the cafe. */
    public static final String META_LOUNGE_NO = "com.naver.glink.LOUNGE_NO";
    /** Whether the channel list offers the Korean cafe after the lounges. */
    public static final String META_KOREAN_OPTION = "com.naver.glink.KOREAN_OPTION";
    /** Whether the header offers the channel list. */
    public static final String META_MULTI_CHANNEL = "com.naver.glink.MULTI_CHANNEL";
    /** The server stage the SDK runs against: ALPHA, BETA or RELEASE (the default). */
    public static final String META_STAGE = "com.naver.glink.STAGE";
    /** The theme colour, e.g. "#ff00c73c". */
    public static final String META_THEME_COLOR = "com.naver.glink.THEME_COLOR";
    /**
     * Read by getInt: a size in pixels, or -1 for MATCH_PARENT or -2 for WRAP_CONTENT.
     */
    public static final String META_GLINK_WIDTH = "com.naver.glink.GLINK_WIDTH";
    public static final String META_GLINK_HEIGHT = "com.naver.glink.GLINK_HEIGHT";
    public static final String META_ADJUST_TOP_MARGIN = "com.naver.glink.ADJUST_TOP_MARGIN";
    public static final String META_KALEIDO_GLOBAL_WORKSPACE_KEY = "com.naver.glink.KALEIDO_GLOBAL_WORKSPACE_KEY";
    public static final String META_KALEIDO_LOCAL_WORKSPACE_KEY = "com.naver.glink.KALEIDO_LOCAL_WORKSPACE_KEY";
    public static final String META_KALEIDO_NEOID_SERVICE_ID = "com.naver.glink.KALEIDO_NEOID_SERVICE_ID";
    public static final String META_KALEIDO_NEOID_SERVICE_KEY = "com.naver.glink.KALEIDO_NEOID_SERVICE_KEY";
    public static final String META_NEOID_ZONE = "com.naver.glink.NEOID_ZONE";
    public static final String META_TRANSLATION = "com.naver.glink.TRANSLATION";
    public static final String META_READ_COUNT_HIDDEN = "com.naver.glink.READ_COUNT_HIDDEN";
    public static final String META_MENU_LIST = "com.naver.glink.MENU_LIST";
    public static final String META_SCROLL_RESTORE = "com.naver.glink.SCROLL_RESTORE";
    public static final String META_SHARE = "com.naver.glink.SHARE";
    public static final String META_ALPHA_BACKGROUND = "com.naver.glink.ALPHA_BACKGROUND";
    public static final String META_ORIENTATION_CHANGEABLE = "com.naver.glink.ORIENTATION_CHANGEABLE";

    /** The screen's shorter side, in dp, that the SDK's design sizes are made for. */
    private static final int DESIGN_WIDTH_DP = 360;

    /** The base URL that every API path is sent to. */
    public final String apiUrl;

    /** The glink (Korean cafe) service; its id is empty when the host uses plug. */
    public final Service glink;
    /** The plug (global) service; its id is empty when the host uses glink. */
    public final Service plug;

    public final int loungeNo;
    public final boolean koreanOption;
    public final boolean multiChannel;
    public final String stage;
    public final int themeColor;

    /** Size of the header's glink area, in pixels or MATCH_PARENT / WRAP_CONTENT. */
    public final int glinkWidth;
    public final int glinkHeight;
    /** Gives the header's top row side margins. */
    public final boolean adjustTopMargin;

    /** Realtime-sync workspaces: global for plug (NeoID) sessions, local for glink (OAuth) ones. */
    public final String kaleidoGlobalWorkspaceKey;
    public final String kaleidoLocalWorkspaceKey;
    public final String kaleidoNeoIdServiceId;
    public final String kaleidoNeoIdServiceKey;
    public final String neoIdZone;

    public final boolean translationEnabled;
    public final boolean readCountHidden;
    public final boolean menuListEnabled;
    public final boolean scrollRestoreEnabled;
    public final boolean shareEnabled;
    /** The floating widget fades its background where a navigation bar is shown. */
    public final boolean alphaBackground;
    public final boolean orientationChangeable;

    private final Context context;

    /**
     * Every setting is read once into a final field, so a later change needs a new AppConfig.
     */
    public AppConfig(Context context) {
        this.context = context;
        Bundle metaData = readMetaData(context);
        // When unset, request URLs are just the prefix and the path.
        apiUrl = metaData.getString(META_API_URL, "");
        // Read as text, so an id written as a number still works: 12345 becomes "12345". A missing
        // id gives "".
        glink = new Service(readString(metaData, META_GLINK_ID));
        plug = new Service(readString(metaData, META_PLUG_ID));
        loungeNo = metaData.getInt(META_LOUNGE_NO, -1);
        koreanOption = metaData.getBoolean(META_KOREAN_OPTION, false);
        multiChannel = metaData.getBoolean(META_MULTI_CHANNEL, false);
        // Any string is kept; nothing here checks it against the three stages.
        stage = metaData.getString(META_STAGE, "RELEASE");
        // The default 0xff00c73c is fully opaque (alpha ff).
        themeColor = metaData.getInt(META_THEME_COLOR, 0xff00c73c);
        // Defaults to MATCH_PARENT (-1) in both directions.
        glinkWidth = metaData.getInt(META_GLINK_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
        glinkHeight = metaData.getInt(META_GLINK_HEIGHT, ViewGroup.LayoutParams.MATCH_PARENT);
        adjustTopMargin = metaData.getBoolean(META_ADJUST_TOP_MARGIN, false);
        kaleidoGlobalWorkspaceKey = readString(metaData, META_KALEIDO_GLOBAL_WORKSPACE_KEY);
        kaleidoLocalWorkspaceKey = readString(metaData, META_KALEIDO_LOCAL_WORKSPACE_KEY);
        kaleidoNeoIdServiceId = readString(metaData, META_KALEIDO_NEOID_SERVICE_ID);
        kaleidoNeoIdServiceKey = readString(metaData, META_KALEIDO_NEOID_SERVICE_KEY);
        neoIdZone = readString(metaData, META_NEOID_ZONE);
        translationEnabled = metaData.getBoolean(META_TRANSLATION, false);
        readCountHidden = metaData.getBoolean(META_READ_COUNT_HIDDEN, false);
        // Menu list, scroll restore and orientation change default to true. The other switches
        // default to false.
        menuListEnabled = metaData.getBoolean(META_MENU_LIST, true);
        scrollRestoreEnabled = metaData.getBoolean(META_SCROLL_RESTORE, true);
        shareEnabled = metaData.getBoolean(META_SHARE, false);
        alphaBackground = metaData.getBoolean(META_ALPHA_BACKGROUND, false);
        orientationChangeable = metaData.getBoolean(META_ORIENTATION_CHANGEABLE, true);
    }

    private static Bundle readMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the app declares none. An empty Bundle lets every read fall
            // back to its default.
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The same fallback, so the constructor never fails on a missing package.
            return new Bundle();
        }
    }

    /** A numeric value in the manifest (an id such as 12345) arrives as an Integer, so any type is read as text. */
    private static String readString(Bundle metaData, String key) {
        Object value = metaData.get(key);
        // Boolean true becomes "true". Only a missing key gives "".
        return value == null ? "" : String.valueOf(value);
    }

    /** The size of the screen the SDK window covers, in pixels; it follows rotation. */
    public Point getScreenSize() {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /** A phone dialog's width: the screen's shorter side, so it is the same in both orientations. */
    public int getDialogWidth() {
        Point size = getScreenSize();
        // For example, 1080×1920 gives 1080 in either orientation.
        return Math.min(size.x, size.y);
    }

    /**
     * Converts a design size in dp to pixels, shrunk on screens whose shorter side is under the
     * 360 dp design width; e.g. 24 at density 2 gives 48, or 43 on a 320 dp wide screen.
     */
    public int scaleSize(int size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Point screen = getScreenSize();
        // For example, a 720 px short side at density 2 is 360 dp, exactly the design width.
        float shortSideDp = Math.min(screen.x, screen.y) / metrics.density;
        // Math.min caps the factor at 1, so larger screens never enlarge. For example, 60 at
        // density 3 on a 1080 px short side gives 180.
        return Math.round(size * metrics.density * Math.min(1f, shortSideDp / DESIGN_WIDTH_DP));
    }

    /** Sets a view's size from design sizes (see scaleSize); MATCH_PARENT and WRAP_CONTENT are kept. */
    public void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Negative values (MATCH_PARENT -1, WRAP_CONTENT -2) pass through unchanged. Zero and
        // positive values are scaled.
        params.width = width < 0 ? width : scaleSize(width);
        params.height = height < 0 ? height : scaleSize(height);
        view.setLayoutParams(params);
    }

    /** One tab's width: the side strip's width in landscape. */
    public int getTabWidth() {
        // 60 dp design size, scaled.
        return scaleSize(60);
    }

    /** One tab's height: the bottom bar's height in portrait. */
    public int getTabHeight() {
        // 48 dp design size, scaled.
        return scaleSize(48);
    }

    /** The home screen's main banner: 16:9 across the design width. */
    public int getMainBannerHeight() {
        // 360 * 9 / 16 is 202 after integer division (202.5 truncated). At density 2 on a 360 dp
        // screen that gives 404 px.
        return scaleSize(DESIGN_WIDTH_DP * 9 / 16);
    }

    /** A service the host registered with the SDK. */
    public static class Service {
        public final String id;

        /**
         * Package-private, so only AppConfig creates services.
         */
        Service(String id) {
            this.id = id;
        }
    }
}
