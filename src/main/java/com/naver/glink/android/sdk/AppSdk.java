package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.plug.cafe.alarm.LiveAlarmHelper;
import com.naver.plug.cafe.configure.AppConfig;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.floating.FloatingWidgetHelper;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.moot.api.ApiClient;

import java.lang.ref.WeakReference;

/**
 * The SDK's state, shared by every screen: the application context, the settings, the SDK's
 * version, the session, the current channel and the theme. All static; {@link #initialize(Context)}
 * runs once when the host app starts the SDK.
 */
public class AppSdk {
    private static Context context;
    private static AppConfig config;
    private static SdkInfo sdkInfo;
    private static ChannelConfig channelConfig;
    private static Theme theme;
    private static Session session;
    /**
     * Starts empty, so getCurrentActivity() returns null and getContext() falls back to the
     * application context until an Activity is set. The weak reference does not keep a finished
     * Activity from being collected.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Created once with the class, so it outlives each rebuilt window and can carry the seek bar's
     * position across.
     */
    private static final GlinkView glinkView = new GlinkView();
    private static boolean live;

    private AppSdk() {
    }

    /** Stores the application context and reads the settings from the host app's manifest. */
    public static void initialize(Context context) {
        // The application context is kept rather than the one passed in, so this static field does
        // not hold an Activity.
        AppSdk.context = context.getApplicationContext();
        config = new AppConfig(AppSdk.context);
        // Enum.valueOf is exact and case-sensitive. A stage other than ALPHA, BETA or RELEASE
        // throws IllegalArgumentException and a null stage throws NullPointerException. Either way
        // config is already set while sdkInfo, channelConfig and theme stay unset, and
        // isInitialized() reports true.
        sdkInfo = new SdkInfo(SdkInfo.Stage.valueOf(config.stage), config.multiChannel);
        channelConfig = new ChannelConfig(config.loungeNo, config.koreanOption, new NeoIdConfig(config.neoIdZone));
        theme = new Theme(config.themeColor);
    }

    /** False until initialize has run, and again when the process was restarted without it. */
    public static boolean isInitialized() {
        return config != null;
    }

    /** The host's Activity while it is up, which the screens are built and shown over; else the application's context. */
    public static Context getContext() {
        Activity activity = currentActivity.get();
        // A finishing Activity is passed over, so nothing new is built over a screen that is
        // closing.
        return activity != null && !activity.isFinishing() ? activity : context;
    }

    public static AppConfig getConfig() {
        return config;
    }

    public static String getString(int resId) {
        // Strings are resolved through the application context; before initialize() this throws a
        // NullPointerException.
        return context.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public static SdkInfo getSdkInfo() {
        return sdkInfo;
    }

    /** A release build of the SDK; other stages show their stage in the header and use Kaleido's test environment. */
    public static boolean isRelease() {
        return sdkInfo.stage == SdkInfo.Stage.RELEASE;
    }

    /** The signed-in session, or null until the SDK has started one. */
    public static Session getSession() {
        return session;
    }

    /**
     * Starts the SDK's session when its lifecycle begins in the host Activity (see
     * ActivityLifecycleHandler), and registers the live alarm listener for that Activity.
     */
    public static void startSession(Activity activity) {
        // Each call replaces the Session. Session keeps nothing itself and asks LoginHelper on
        // every isLoggedIn call.
        session = new Session();
        LiveAlarmHelper.registerAlarmListener(activity);
    }

    /** The host Activity the SDK was last started over, or null once it is gone. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    static void setCurrentActivity(Activity activity) {
        // A fresh weak reference replaces the old one. The method is package-private, so only
        // classes in this package set it.
        currentActivity = new WeakReference<>(activity);
    }

    /** The main window is open, so a start goes to it instead of opening another. */
    public static boolean isReady() {
        return MainViewController.getMainView() != null;
    }

    /** Runs the task on the main thread after what is already queued there. */
    public static void execute(Runnable task) {
        // A new main-thread Handler on each call. The task is posted even when this is called on
        // the main thread, so it never runs inside the caller.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Closes the SDK's window and opens it again on home; collapsed leaves it collapsed. */
    public static void restart(Context context, boolean collapsed) {
        close(context);
        Glink.startHome(context);
        if (collapsed) {
            MainViewController.collapse();
        }
    }

    /** The screens were restored by the system without the SDK's state: the SDK starts again. */
    public static void handleRestoredState(Context context) {
        restart(context, false);
    }

    /** Whether the cafe offers live streaming, as the tabs last learned it. */
    public static void setLiveState(Context context, boolean live) {
        AppSdk.live = live;
    }

    public static boolean isFloatingShown() {
        return WidgetFloatingLayout.isShowing();
    }

    /** Shows the floating widget over the Activity, a tap on it opening the SDK's home; or closes it. */
    public static void setFloatingVisible(final Activity activity, boolean visible) {
        if (visible) {
            // The listener reaches only a widget that exists, so the widget is made first.
            WidgetFloatingLayout.showOrCreate(activity);
            // Only onTap acts; long press, move and release are left empty.
            WidgetFloatingLayout.setListener(new FloatingWidgetHelper.FloatingTouchListener() {
                @Override
                public void onLongPress() {
                }

                @Override
                public void onMove(MotionEvent event) {
                }

                @Override
                public void onRelease(MotionEvent event) {
                }

                @Override
                public void onTap(MotionEvent event, int x, int y) {
                    // The listener holds a strong reference to this Activity for as long as it
                    // stays set.
                    Glink.startHome(activity);
                }
            });
        } else {
            WidgetFloatingLayout.closeFloatingView();
        }
    }

    /** The floating widget fades its background where a navigation bar is shown. */
    public static boolean isAlphaBackgroundEnabled() {
        return config.alphaBackground;
    }

    /** The transparency of the SDK's window can be set, letting touches through to the game. */
    public static boolean isGlinkEnabled() {
        // Only an empty id means off; a null id would throw here.
        return !config.glink.id.isEmpty();
    }

    /** The floating widget is on screen over the Activity. */
    public static boolean isGlinkShowing(Context context) {
        return WidgetFloatingLayout.isVisible();
    }

    public static GlinkView getGlinkView() {
        return glinkView;
    }

    /** The SDK's current state: the channel shown. */
    public static State getCurrent() {
        // Only the lounge number is captured, so apply() brings back nothing else.
        return new State(channelConfig.getLoungeNo());
    }

    /** Brings back a state taken by getCurrent. */
    public static void apply(State state) {
        channelConfig.setLoungeNo(state.loungeNo);
    }

    public static ChannelConfig getChannelConfig() {
        return channelConfig;
    }

    /** The Korean cafe, offered after the lounges, is the current channel. */
    public static boolean isKoreanMode() {
        // True only when the Korean option exists and the lounge number is -1.
        return channelConfig.hasKoreanOption() && !channelConfig.isMoot();
    }

    /**
     * The plug (global) service: the host gave a plug id and no cafe id. Otherwise the SDK runs as
     * glink (Korean): glink keys, Naver sign-in and the Korean request family.
     */
    public static boolean isPlugMode() {
        // Plug mode needs an empty glink id, so it and isGlinkEnabled() are never true together.
        return config.glink.id.isEmpty() && !config.plug.id.isEmpty();
    }

    public static Theme getTheme() {
        return theme;
    }

    /** A tablet: the screen's shorter side is at least 600 dp. */
    public static boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so a 600 x 960 dp screen counts as
        // a tablet in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Dialogs follow the device's rotation. */
    public static boolean isOrientationChangeable() {
        return config.orientationChangeable;
    }

    /** Articles and comments offer a translate button. */
    public static boolean isTranslationEnabled() {
        return config.translationEnabled;
    }

    /** Article lists leave out how often each article was read. */
    public static boolean isReadCountHidden() {
        return config.readCountHidden;
    }

    /** A board's name opens the list of boards. */
    public static boolean isMenuListEnabled() {
        return config.menuListEnabled;
    }

    /** Switching boards keeps the list's scroll position while the header is on screen. */
    public static boolean isScrollRestoreEnabled() {
        return config.scrollRestoreEnabled;
    }

    /** A broadcast can be shared when its settings are closed. */
    public static boolean isShareEnabled() {
        return config.shareEnabled;
    }

    /** Closes the SDK's window: every screen on the back stack, then the main window. */
    public static void close(Context context) {
        PlugFragmentManager manager = PlugFragmentManager.getInstance();
        while (manager.getBackStackCount() > 0) {
            manager.popBackStack();
        }
        FragmentView main = manager.findFragmentByTag("plug.sdk.main");
        if (main != null) {
            manager.beginTransaction().remove(main).commit();
        }
    }

    /** The SDK's window is shown from a service, not over an Activity. */
    public static boolean isServiceWindowMode(Context context) {
        // Any non-Activity context counts here, including the application context that
        // getContext() returns when no live Activity is set.
        return !(context instanceof Activity);
    }

    /** Window parameters for a window shown from a service: an overlay above other apps. */
    public static WindowManager.LayoutParams getServiceWindowParams(Context context) {
        // TYPE_APPLICATION_OVERLAY from API 26 (O) on, TYPE_PHONE below it. Both are overlay types
        // that need the SYSTEM_ALERT_WINDOW permission.
        return new WindowManager.LayoutParams(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** A state of the SDK that can be brought back. */
    public static class State {
        final int loungeNo;

        State(int loungeNo) {
            this.loungeNo = loungeNo;
        }
    }

    /** Keeps the window's transparency when the SDK's window is built again. */
    public static class GlinkView {
        private SeekBar seekBar;

        /** The new seek bar starts at the transparency the last one was left at. */
        public void attachSeekBar(SeekBar seekBar) {
            if (this.seekBar != null) {
                // The new bar takes the old bar's progress before the old one is dropped. On the
                // first attach the new bar keeps its own progress.
                seekBar.setProgress(this.seekBar.getProgress());
            }
            this.seekBar = seekBar;
        }
    }

    /** The SDK's version and the stage it was built for. */
    public static class SdkInfo {
        public enum Stage {
            ALPHA, BETA, RELEASE
        }

        public final String version = "1.0.0";
        public final Stage stage;
        private final boolean multiChannel;

        SdkInfo(Stage stage, boolean multiChannel) {
            this.stage = stage;
            this.multiChannel = multiChannel;
        }

        /** The host serves several channels (lounges, maybe the Korean cafe), so the header offers the channel list. */
        public boolean isMultiChannel() {
            return multiChannel;
        }
    }

    /** The signed-in session. */
    public static class Session {
        public boolean isLoggedIn() {
            return LoginHelper.getInstance().isLogin(context);
        }
    }

    /**
     * The current channel: a lounge (the lounge flavour of the screens) or, with lounge number -1,
     * the cafe.
     */
    public static class ChannelConfig {
        public enum ChannelType {
            CAFE, MOOT
        }

        /** The NeoID sign-in settings of plug sessions. */
        public final NeoIdConfig neoIdConfig;
        private final boolean koreanOption;
        private int loungeNo;

        ChannelConfig(int loungeNo, boolean koreanOption, NeoIdConfig neoIdConfig) {
            this.loungeNo = loungeNo;
            this.koreanOption = koreanOption;
            this.neoIdConfig = neoIdConfig;
        }

        public boolean isMoot() {
            // Any value other than -1 is a lounge, including 0.
            return loungeNo != -1;
        }

        public ChannelType getChannelType() {
            return isMoot() ? ChannelType.MOOT : ChannelType.CAFE;
        }

        public int getLoungeNo() {
            return loungeNo;
        }

        /** -1 switches to the cafe. */
        public void setLoungeNo(int loungeNo) {
            this.loungeNo = loungeNo;
        }

        /** The channel list ends with the Korean cafe (lounge number -1). */
        public boolean hasKoreanOption() {
            return koreanOption;
        }

        /** Sends requests to the current lounge's part of the lounge API. */
        public ApiClient getApiClient() {
            // A new client on each call, given the lounge number as it is at this call.
            return new ApiClient(loungeNo);
        }
    }

    public static class NeoIdConfig {
        public final String zone;

        NeoIdConfig(String zone) {
            this.zone = zone;
        }
    }

    /** The theme colour and the ways the screens show it. */
    public static class Theme {
        /** The states the theme colour marks: pressed, checked, selected or activated. */
        private static final int[][] MARKED_STATES = {
                {android.R.attr.state_pressed}, {android.R.attr.state_checked},
                {android.R.attr.state_selected}, {android.R.attr.state_activated}};

        public final int primaryColor;

        Theme(int primaryColor) {
            this.primaryColor = primaryColor;
        }

        public void applyThemeColor(View view) {
            applyThemeColor(view, false);
        }

        /**
         * Marks the view in the theme colour while it is pressed, checked, selected or activated (a
         * selected tab, a checked radio button, an active toggle): an image is tinted and a text
         * coloured; any other view, or any view when background is true, gets its background in
         * the colour. In the other states the view keeps its look.
         */
        public void applyThemeColor(View view, boolean background) {
            if (!background && view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // A transparent tint over the image leaves it as it is.
                imageView.setImageTintList(markedColors(Color.TRANSPARENT));
                // SRC_ATOP draws the tint only over the image's opaque pixels, so a marked image
                // turns the theme colour in its own shape.
                imageView.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
            } else if (!background && view instanceof TextView) {
                TextView textView = (TextView) view;
                // The colour at this moment becomes the one for unmarked states, so a text colour
                // that already varied by state is replaced by a single colour.
                textView.setTextColor(markedColors(textView.getCurrentTextColor()));
            } else {
                StateListDrawable drawable = new StateListDrawable();
                for (int[] state : MARKED_STATES) {
                    drawable.addState(state, new ColorDrawable(primaryColor));
                }
                if (view.getBackground() != null) {
                    // Added after the marked states for the same first-match reason. Without an
                    // existing background the unmarked states draw nothing. A second call wraps
                    // the earlier StateListDrawable inside the new one.
                    drawable.addState(StateSet.WILD_CARD, view.getBackground());
                }
                view.setBackground(drawable);
            }
        }

        private ColorStateList markedColors(int otherColor) {
            // One slot more than MARKED_STATES for the wild card: four marked states give five
            // entries, with the wild card at index 4.
            int[][] states = new int[MARKED_STATES.length + 1][];
            int[] colors = new int[MARKED_STATES.length + 1];
            for (int i = 0; i < MARKED_STATES.length; i++) {
                states[i] = MARKED_STATES[i];
                colors[i] = primaryColor;
            }
            // The wild card must stay last, because a ColorStateList uses the first entry whose
            // states match; placed earlier, it would hide the marked states.
            states[MARKED_STATES.length] = StateSet.WILD_CARD;
            colors[MARKED_STATES.length] = otherColor;
            return new ColorStateList(states, colors);
        }

        /** Shows the drawable tinted in the theme colour: as the image of an ImageView, else as the background. */
        public void applyTint(View view, int drawableRes) {
            // mutate() gives this drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource.
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(view.getContext(), drawableRes).mutate());
            DrawableCompat.setTint(drawable, primaryColor);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
        }

        /** Gives the view a background with corners of the given dp in the theme colour: filled, or else a 1 dp outline. */
        public void applyThemeBackground(View view, boolean filled, int cornerRadius) {
            GradientDrawable drawable = new GradientDrawable();
            // The radius and the stroke width are given in dp and converted to pixels.
            drawable.setCornerRadius(DisplayUtils.dpToPx(cornerRadius));
            if (filled) {
                drawable.setColor(primaryColor);
            } else {
                drawable.setStroke(DisplayUtils.dpToPx(1), primaryColor);
            }
            view.setBackground(drawable);
        }
    }

    /**
     * Posted on the bus when the main window refreshes (MainRefreshTask); open screens hide their
     * input and redraw their visible items.
     */
    public static class SdkRefreshEvent {
    }
}
