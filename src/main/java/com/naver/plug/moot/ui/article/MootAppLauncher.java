/*
 * Opens a post or the user's profile in the Moot app through a moot deep link, or opens the app's
 * market page when the app is not installed. The package checked, release or debug, follows
 * AppSdk.isRelease, and that same package name is used for both the install check and the market
 * link.
 */
package com.naver.plug.moot.ui.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.naver.glink.android.sdk.AppSdk;

public class MootAppLauncher {
    private static final String MOOT_SCHEME = "moot";
    private static final String MY_PROFILE_URL = MOOT_SCHEME + "://myprofile";
    private static final String RELEASE_PACKAGE = "com.campmobile.android.moot";
    private static final String DEBUG_PACKAGE = "com.campmobile.android.moot.debug";
    private static final String MARKET_URL_PREFIX = "market://details?id=";

    /**
     * The install check runs first; the deep link is tried only when the package offers a launch
     * intent.
     */
    public static void openPost(final Context context, final long loungeId, final long boardId, final long postId, final boolean openMyProfile) {
        if (isMootInstalled(context)) {
            openPostInApp(context, loungeId, boardId, postId, openMyProfile);
        } else {
            openMarket(context);
        }
    }

    private static void openMarket(final Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market link uses the same package name that the install check looked for.
        intent.setData(Uri.parse(MARKET_URL_PREFIX + getMootPackageName()));

        context.startActivity(intent);
    }

    private static boolean isMootInstalled(final Context context) {
        return isPackageInstalled(context, getMootPackageName());
    }

    private static void openPostInApp(final Context context, final long loungeId, final long boardId, final long postId, final boolean openMyProfile) {
        final String postUrl = MOOT_SCHEME + "://lounges/" + loungeId + "/boards/" + boardId + "/posts/" + postId;

        // When openMyProfile is set the post coordinates are ignored and the profile page opens.
        final String launchUrl = openMyProfile ?
                MY_PROFILE_URL : postUrl;

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
        // When the context is not an Activity, no activity is started and the method simply
        // returns.
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        }
    }

    private static boolean isPackageInstalled(final Context context, final String targetPackage) {
        PackageManager pm = context.getPackageManager();
        // A package counts as installed only if it exposes a launch intent, so an app without a
        // launcher activity reads as absent.
        Intent appLaunchIntent = pm.getLaunchIntentForPackage(targetPackage);
        return appLaunchIntent != null;
    }

    private static String getMootPackageName() {
        // A non-release SDK build targets the debug package name.
        return AppSdk.isRelease() ? RELEASE_PACKAGE : DEBUG_PACKAGE;
    }
}
