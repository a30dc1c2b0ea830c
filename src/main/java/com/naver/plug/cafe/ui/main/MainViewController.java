/*
 * Static entry points that route UI requests to the main plug fragment, which is always found by
 * the tag "plug.sdk.main" in PlugFragmentManager. Most methods fetch that fragment, or its header,
 * and do nothing when it is absent, so callers need no null checks. Opening and collapsing go
 * through AppSdk.execute with MainStartTask or MainRefreshTask, and those tasks repeat the lookup
 * when they run. showChannelsDialog requests the lounge list and builds the selection dialog from
 * the response.
 */
package com.naver.plug.cafe.ui.main;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.ArrayList;
import java.util.List;

public class MainViewController {

    private static final Logger log = Logger.getLogger(MainViewController.class.getSimpleName());

    /**
     * When the SDK is ready, a queued task applies startTo to whatever fragment the tag finds at
     * run time. Otherwise a new main fragment is created with startTo and added under the shared
     * tag.
     */
    public static void openMainFragment(Context context, StartTo startTo) {
        if (AppSdk.isReady()) {
            runOnSdk(startTo);
        } else {
            PlugFragmentManager.getInstance().beginTransaction().add(MainFragmentView.create(context, startTo), "plug.sdk.main").setTag("plug.sdk.main").commit();
        }
    }

    /**
     * Queues a start with a null StartTo, which MainStartTask passes unchanged to applyStartTo.
     */
    public static void start() {
        runOnSdk(null);
    }

    public static void hideCustomView() {
        MainFragmentView main = getMainView();
        if (main != null) {
            main.hideCustomView();
        }
    }

    /**
     * Runs only for a logged-in session in Korean mode. It sets the channel name to a fixed label
     * and shows the cafe icon, which showLounge hides again.
     */
    public static void showKoreanLabel() {
        if (!AppSdk.getSession().isLoggedIn() || !AppSdk.isKoreanMode()) {
            return;
        }
        MainHeaderView header = getHeader();
        if (header != null) {
            header.channelNameText.setText("\ud55c\uad6d\uc5b4");
            header.cafeIcon.setVisibility(View.VISIBLE);
        }
    }

    public static void showIndicator() {
        MainHeaderView header = getHeader();
        if (header != null) {
            header.blackOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE removes the overlay from layout entirely, where showIndicator made it VISIBLE.
     */
    public static void hideIndicator() {
        MainHeaderView header = getHeader();
        if (header != null) {
            header.blackOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * The cast assumes that any fragment carrying the tag is a MainFragmentView. Returns null when
     * none is registered.
     */
    public static MainFragmentView getMainView() {
        return (MainFragmentView) PlugFragmentManager.getInstance().findFragmentByTag("plug.sdk.main");
    }

    private static MainHeaderView getHeader() {
        MainFragmentView main = getMainView();
        return main != null ? main.header : null;
    }

    private static void runOnSdk(StartTo startTo) {
        AppSdk.execute(MainStartTask.create(startTo));
    }

    public static void resizeWindow(boolean enableFullscreen) {
        MainFragmentView view = getMainView();
        if (view != null) {
            view.resizeWindow(enableFullscreen);
        }
    }

    /**
     * With no main view this reports false, the same as a view that is not collapsed.
     */
    public static boolean getCollapsed() {
        MainFragmentView view = getMainView();
        boolean collapsed = false;
        if (view != null) {
            collapsed = view.getCollapsed();
        }
        return collapsed;
    }

    public static void collapse() {
        collapse(true);
    }

    /**
     * The flag controls whether the current lounge is set again during the refresh; collapse()
     * passes true.
     */
    public static void collapse(boolean setLoungeAgain) {
        AppSdk.execute(MainRefreshTask.create(setLoungeAgain));
    }

    public static void setFullscreenVideo(PlugVideoView view) {
        MainFragmentView mainView = getMainView();
        if (mainView != null) {
            mainView.setFullscreenVideoView(view);
        }
    }

    public static void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        MainFragmentView mainView = getMainView();
        if (mainView != null) {
            mainView.showCustomView(view, callback);
        }
    }

    /**
     * On success the dialog lists one region name per lounge, in response order, then the optional
     * Korean entry, and preselects the current channel.
     */
    static void showChannelsDialog(final Context context) {
        log.debug("showChannelsDialog");
        CafeRequests.forMootChannelsRequest.execute(context, new RequestListener<MootResponses.MootLoungesResponse>() {
            @Override
            public void onSuccess(MootResponses.MootLoungesResponse response) {
                handleLounges(response);
            }

            public void handleLounges(MootResponses.MootLoungesResponse response) {
                List<String> channelList = new ArrayList<String>();
                // This stays -1 when no lounge matches the configured number and the Korean case
                // below does not apply.
                int selectedChannelIndex = -1;
                // Positions in channelList match positions in response.data, which the selected
                // index relies on.
                for (Lounge lounge : response.data) {
                    channelList.add(lounge.regionName);
                    if (lounge.loungeNo == AppSdk.getChannelConfig().getLoungeNo()) {
                        selectedChannelIndex = response.data.indexOf(lounge);
                    }
                }
                if (AppSdk.getChannelConfig().hasKoreanOption()) {
                    channelList.add("\ud55c\uad6d\uc5b4 - cafe");
                }
                // The Korean cafe entry is appended last, so it is selected when no lounge is chosen
                if (AppSdk.getChannelConfig().hasKoreanOption() && AppSdk.getChannelConfig().getLoungeNo() == -1) {
                    // Example: with three lounges, the Korean entry sits at index 3, which is
                    // response.data.size().
                    selectedChannelIndex = response.data.size();
                }
                // The dialog is registered under CHANNELS_DIALOG_TAG and gets the channel icon
                // along with the selected index, which may be -1.
                ItemsDialogFragmentView.showDialog(context, "CHANNELS_DIALOG_TAG", context.getString(R.string.select_channel_title), channelList, selectedChannelIndex, context.getResources().getDrawable(R.drawable.cf_icon_chanel_s));
            }
        });
    }

    /**
     * The cover image is loaded and the header names the lounge only when a lounge is given;
     * without one the header stays as it was.
     */
    public static void showLounge(Lounge lounge) {
        if (lounge != null) {
            // Preloading the cover does not depend on a header being present.
            ImageLoader.preload(AppSdk.getContext(), lounge.coverUrl);
        }
        MainHeaderView header = getHeader();
        if (header != null && lounge != null) {
            header.cafeIcon.setVisibility(View.GONE);
            // Appending an empty string turns a null regionName into the text "null" instead of
            // passing null to setText.
            header.channelNameText.setText(lounge.regionName + "");
        }
    }
}
