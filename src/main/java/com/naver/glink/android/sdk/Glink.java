package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.LifecycleFragment;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabProvider;
import com.naver.plug.cafe.ui.tabs.TabsHelper;

/**
 * The SDK's entry point for the host app.
 */
public class Glink {
    /**
     * Marks the one lifecycle fragment an Activity gets; start() looks it up before adding
     * another.
     */
    private static final String LIFECYCLE_TAG = "plug.sdk.lifecycle";

    /** Hears the end of a sign-in. */
    public interface OnLoggedInListener {
        void onLoggedIn(boolean success);
    }

    /** Opens the SDK's window over the host's Activity, on the home (banners) tab. */
    public static void startHome(Context context) {
        // start() runs first, so the SDK is initialized and the Activity recorded before the main
        // fragment opens.
        start(context);
        MainViewController.openMainFragment(context, new StartTo(StartTo.Type.HOME, Tab.Type.BANNERS));
    }

    /** Shows the floating widget over the host's Activity; a tap on it opens the SDK's window. */
    public static void startWidget(Activity activity) {
        start(activity);
        AppSdk.setFloatingVisible(activity, true);
    }

    /**
     * Readies what the screens read: the settings, the tabs, and the lifecycle fragment that hands
     * the host Activity's lifecycle and results to the SDK.
     */
    private static void start(Context context) {
        if (!AppSdk.isInitialized()) {
            AppSdk.initialize(context);
        }
        TabsHelper.setTabsProvider(new TabProvider.DefaultTabProvider());
        // A Context that is not an Activity gets only the settings and tabs: no current Activity
        // and no lifecycle fragment.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            AppSdk.setCurrentActivity(activity);
            if (activity.getFragmentManager().findFragmentByTag(LIFECYCLE_TAG) == null) {
                activity.getFragmentManager().beginTransaction()
                        .add(LifecycleFragment.newInstance(), LIFECYCLE_TAG).commitAllowingStateLoss();
                // Runs the add now, since commits are asynchronous. A second start() before then
                // would not find the tag and would add a second fragment.
                activity.getFragmentManager().executePendingTransactions();
            }
        }
    }
}
