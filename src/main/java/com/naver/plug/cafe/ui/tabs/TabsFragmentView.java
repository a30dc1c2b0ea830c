/*
 * Hosts the tab bar and its content area. On a fresh view it may ask the server for the live
 * status, builds the tab set from the answer, inflates one item view per tab and then opens the
 * StartTo destination. Selecting a tab adds that tab's fragment under its type tag the first time,
 * and after that only shows and hides fragments. The tab list, the selected type and the
 * tabsLoaded flag are shared by three paths: the initial load, a later updateTabs call, and a
 * lounge change. The last two swap the fragments and rebuild the bar views. Badges are refreshed
 * on every resume and on live alarm events by rebinding each item's view holder.
 */
package com.naver.plug.cafe.ui.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.alarm.LiveAlarmHelper;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.ui.tabs.Tab.Type;
import com.naver.plug.cafe.ui.widget.progress.PlugProgressbar;
import com.naver.plug.cafe.util.ArticleUtils;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TabsFragmentView extends PlugFragmentView {

    /**
     * Read from the arguments in restoreState. openStartTo dereferences it after every tab build.
     */
    private StartTo startTo;

    private ViewGroup tabsView;

    private PlugProgressbar progressBar;

    /**
     * True only once the tab set has been chosen from a successful live-status answer. While it is
     * false, updateTabs may rebuild the tabs once.
     */
    private boolean tabsLoaded;

    /**
     * Null until the first build; afterwards always a read-only list. Replaced as a whole, never
     * edited in place.
     */
    private List<Tab> tabs;

    /**
     * Null until the first showTab, so nothing is deselected the first time.
     */
    private Type selectedType;

    public TabsFragmentView(final Context context) {
        super(context);
    }

    /**
     * When no streaming publisher is available, the request is skipped entirely. In that case tabs
     * stays null, setupTabs falls back to TabsHelper.getTabs(), and tabsLoaded stays false so
     * updateTabs can still rebuild later.
     */
    private void loadTabs() {
        showProgress();
        showChannel();
        if (!StreamingManager.isPublisherAvailable()) {
            hideProgress();
            tabsLoaded = false;
            setupTabs(tabsView);
            openStartTo(startTo);
            return;
        }
        CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(final Response response) {
                hideProgress();
                tabsLoaded = true;
                // The publisher check is repeated because availability may have changed while the
                // request was in flight. Live status alone does not give the streaming tab.
                boolean isLive =
                        response instanceof Responses.LiveStatusResponse
                                && ((Responses.LiveStatusResponse) response).live
                                && StreamingManager.isPublisherAvailable();
                AppSdk.setLiveState(getContext(), isLive);
                tabs = TabsHelper.getTabsFor(TabsHelper.getTabTypes(isLive));
                setupTabs(tabsView);
                openStartTo(startTo);
            }

            @Override
            public void onFailure(final PlugError error) {
                hideProgress();
                tabsLoaded = false;
                setupTabs(tabsView);
                openStartTo(startTo);
            }
        });
    }

    /**
     * Rebinds every item view from the current Tab objects, so badge, activated and icon changes
     * to the Tab fields become visible. Children without a TabViewHolder tag are skipped.
     */
    private void refreshTabStates() {
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            final View tabView = tabsView.getChildAt(i);
            if (tabView.getTag() instanceof TabViewHolder) {
                final TabViewHolder tabViewHolder = (TabViewHolder) tabView.getTag();
                tabViewHolder.bind(findTab(tabViewHolder.type));
            }
        }
    }

    /**
     * Appends item views and never clears old ones, so callers rebuilding the bar must call
     * removeAllViews first. Only the first call, with tabs still null, loads the default set.
     */
    private void setupTabs(final ViewGroup tabsView) {
        tabsView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2));
        if (tabs == null) {
            tabs = TabsHelper.getTabs();
        }
        final ViewGroup.LayoutParams tabsLayoutParams = tabsView.getLayoutParams();
        // A landscape bar is a column, so its width is fixed; a portrait bar is a row, so its
        // height is fixed. Each item gets the configured tab width by height.
        if (AppSdk.isLandscape()) {
            tabsLayoutParams.width = AppSdk.getConfig().getTabWidth();
        } else {
            tabsLayoutParams.height = AppSdk.getConfig().getTabHeight();
        }
        tabsView.setLayoutParams(tabsLayoutParams);
        for (Tab tab : tabs) {
            View tabView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_tab, tabsView, false);
            View iconView = tabView.findViewById(R.id.image_view);
            tabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2));
            AppSdk.getTheme().applyThemeColor(iconView);
            TabViewHolder tabViewHolder = new TabViewHolder(tab.type, tabView);
            tabViewHolder.bind(tab);
            tabView.setTag(tabViewHolder);
            int width = AppSdk.getConfig().getTabWidth();
            int height = AppSdk.getConfig().getTabHeight();
            tabsView.addView(tabView, new LinearLayout.LayoutParams(width, height));
        }
    }

    /**
     * Re-fetches live status for the badges only; the tab set is not changed. Both badges are
     * changed on the Tab objects and then pushed to the views in one rebind.
     */
    void refreshBadges() {
        CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(final Response response) {
                final Tab noticeTab = findTab(Type.NOTICE);
                if (response instanceof Responses.LiveStatusResponse && noticeTab != null) {
                    final Responses.LiveStatusResponse liveStatusResponse =
                            (Responses.LiveStatusResponse) response;
                    // The notice badge shows when the stored read time is older than the newer of
                    // the two timestamps. Example: read time 100, event 150 and notice 120 give a
                    // latest of 150, which is greater than 100, so the badge shows.
                    final long latestUpdate =
                            Math.max(liveStatusResponse.eventUpdateTimestamp,
                                    liveStatusResponse.noticeUpdateTimestamp);
                    noticeTab.showNewIcon = ArticleUtils.getNoticeReadTime(getContext()) < latestUpdate;
                }
                final Tab streamingTab = findTab(Type.STREAMING);
                if (streamingTab != null) {
                    // The streaming badge follows the alarm's expiry, not the response. The check
                    // runs only when a STREAMING tab exists, which is when the tabs were built as
                    // live.
                    streamingTab.showNewIcon = !LiveAlarmHelper.isAlarmExpired();
                }
                refreshTabStates();
            }
        });
    }

    void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public Type getSelectedTabType() {
        return selectedType;
    }

    void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first tab of the given type, or null when no tab has it, for example STREAMING
     * when not live, or while the tabs are not built yet.
     */
    Tab findTab(Type type) {
        // The badges' status can arrive before the tabs are built; there is no tab to find yet.
        if (tabs == null) {
            return null;
        }
        for (Tab tab : tabs) {
            if (tab.type == type) {
                return tab;
            }
        }
        return null;
    }

    /**
     * The destination is passed as a parcelable argument, so restoreState can read it back after
     * the view is recreated.
     */
    public static TabsFragmentView newInstance(final Context context, final StartTo startTo) {
        TabsFragmentView fragmentView = new TabsFragmentView(context);
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.naver.glink.ARG_START_TO", startTo);
        fragmentView.setArguments(arguments);
        return fragmentView;
    }

    @Override
    public void restoreState(final Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            startTo = arguments.getParcelable("com.naver.glink.ARG_START_TO");
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_tabs, null, false);
    }

    /**
     * The two views must be looked up before loadTabs, which uses both. A restored view does not
     * reload tabs here; restoring is left to AppSdk.handleRestoredState.
     */
    @Override
    public void onViewReady(View view, final Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        this.tabsView = (ViewGroup) view.findViewById(R.id.tabs_view);
        this.progressBar = (PlugProgressbar) view.findViewById(R.id.tab_progress);
        if (savedInstanceState != null) {
            AppSdk.handleRestoredState(getContext());
            return;
        }
        loadTabs();
    }

    /**
     * Selects the start tab first, then opens the detail screen for ARTICLE, WRITE, MENU,
     * ALL_VIDEOS and ALL_IMAGES. Other start types only select the tab.
     */
    private void openStartTo(final StartTo startTo) {
        selectTab(startTo.tabType);
        switch (startTo.type) {
            case ARTICLE:
                TabsHelper.showArticle(startTo.articleId);
                break;
            case WRITE:
                TabsHelper.showWriteArticle(startTo.writeMenuId, true, false);
                break;
            case MENU:
                TabsHelper.showArticles(startTo.menuId, false, true);
                break;
            case ALL_VIDEOS:
                TabsHelper.showAllMedia(Menu.allVideos(null));
                break;
            case ALL_IMAGES:
                TabsHelper.showAllMedia(Menu.allImages(null));
                break;
        }
    }

    /**
     * Badges are fetched again on every resume, so read times and alarms changed elsewhere show
     * up.
     */
    @Override
    public void markResumed() {
        super.markResumed();
        refreshBadges();
    }

    /**
     * Acts at most once, and only when the first build did not come from a live-status answer, a
     * response is present and tabs exist. Setting tabsLoaded first turns later calls into no-ops.
     */
    void updateTabs(Response response) {
        boolean islive = response instanceof Responses.LiveStatusResponse
                && ((Responses.LiveStatusResponse) response).live
                && StreamingManager.isPublisherAvailable();
        if (!tabsLoaded && response != null && tabs != null) {
            tabsLoaded = true;
            replaceTabs(TabsHelper.getTabsFor(new ArrayList<>(TabsHelper.getTabTypes(islive))));
            // The kept banners fragment is reused rather than recreated, so it is refreshed here
            // if it is on screen.
            for (Tab tab : tabs) {
                if (tab.fragment != null && tab.fragment.isAttachedToWindow()) {
                    if (tab.type == Type.BANNERS) {
                        tab.fragment.refresh();
                    }
                }
            }
            AppSdk.setLiveState(getContext(), islive);
            // setupTabs only appends, so the old item views are cleared first.
            tabsView.removeAllViews();
            setupTabs(tabsView);
            openStartTo(startTo);
        }
    }

    /**
     * Every old fragment is removed in one transaction, except a banners tab that is already
     * attached. That tab's object replaces the new BANNERS tab in the result, so its fragment and
     * attached flag carry over. Example: old bar [BANNERS (attached), NOTICE, …] with new types
     * [BANNERS, NOTICE, STREAMING, …] gives the old banners Tab followed by the new NOTICE,
     * STREAMING and the rest.
     */
    void replaceTabs(final List<Tab> newTabs) {
        List<Tab> newTabList = new ArrayList<>();
        PlugFragmentManager.Transaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        Tab bannerTab = null;
        for (Tab oldTab : tabs) {
            if (oldTab.attached && oldTab.type == Type.BANNERS) {
                // BannerTab 은 변경되었는지 여부와 상관없이 재사용을 위해 캐싱한다.
                bannerTab = oldTab;
            } else {
                transaction.remove(oldTab.fragment);
            }
        }
        for (Tab newTab : newTabs) {
            if (bannerTab != null && bannerTab.type == newTab.type) {
                newTabList.add(bannerTab);
            } else {
                newTabList.add(newTab);
            }
        }
        transaction.commit();
        tabs = Collections.unmodifiableList(newTabList);
    }

    public void selectTab(Type type) {
        showTab(findTab(type));
    }

    /**
     * Progress, keyboard and child selection are reset before the null check, so a missing or
     * spacer tab still resets them but shows nothing.
     */
    private void showTab(Tab tab) {
        hideProgress();
        hideKeyboard();
        TabsHelper.selectFirstChild();
        if (tab == null || tab.fragment == null) {
            return;
        }

        PlugFragmentManager.Transaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        for (Tab item : tabs) {
            if (item.fragment == null) {
                continue;
            }
            if (item.equals(tab)) {
                // The first time, the fragment is added under its type tag into the content area
                // and marked attached. After that it is only shown. The tag lookup also stops a
                // second add when a fragment with that tag already exists.
                if (!item.attached
                        && PlugFragmentManager.getInstance().findFragmentByTag(item.type.fragmentTag) == null) {
                    item.attached = true;
                    transaction.add(item.fragment, item.type.fragmentTag, this,
                            R.id.tab_contents);
                } else {
                    transaction.show(item.fragment);
                }
            } else {
                // Other tabs are hidden only if a fragment with their tag was ever added. Tabs
                // never opened are left alone.
                if (PlugFragmentManager.getInstance().findFragmentByTag(item.type.fragmentTag) != null) {
                    transaction.hide(item.fragment);
                }
            }
        }
        transaction.commit();
        // The previous tab's fragment is told it lost selection before the new one gains it. When
        // the same tab is chosen again, its fragment gets onDeselected and then onSelected.
        Tab selectedTab = findTab(selectedType);
        if (selectedTab != null) {
            selectedTab.fragment.onDeselected();
        }
        tab.fragment.onSelected();
        // Opening the notice tab counts as reading it, so the read time is set to now and the
        // badge clears.
        if (Type.NOTICE.equals(tab.type)) {
            ArticleUtils.setNoticeReadTime(getContext(), System.currentTimeMillis());
            tab.showNewIcon = false;
        }
        // selectedType must be updated before the rebind, because bind uses it to mark the active
        // item.
        selectedType = tab.type;
        refreshTabStates();
    }

    /**
     * An Otto event subscriber that reacts only to items from the dialog tagged as the channels
     * dialog. It fetches the lounge list and applies the picked item only after the user confirms.
     */
    @Subscribe
    public void onChannelsDialogItem(final ItemsDialogFragmentView.ItemSelectedEvent event) {
        if (TextUtils.equals(event.tag, "CHANNELS_DIALOG_TAG")) {
            CafeRequests.forMootChannelsRequest.execute(getContext(), new RequestListener() {
                @Override
                public void onSuccess(final Response response) {
                    final MootResponses.MootLoungesResponse mootChannelsResponse =
                            (MootResponses.MootLoungesResponse) response;

                    AlertDialogFragmentView
                            .twoButtonDialog(getContext(), getString(R.string.menu_change_channel))
                            .setListener(new AlertDialogFragmentView.DialogListener() {
                                @Override
                                public void onPositive(final DialogInterface dialog,
                                        final int which) {
                                    // 목록 끝의 추가 항목을 선택하면 라운지 번호를 -1 로 설정한다.
                                    if (AppSdk.getChannelConfig().hasKoreanOption()
                                            && event.position == mootChannelsResponse.data.size()) {
                                        LoginHelper.saveLoungeNo(AppSdk.getContext(), -1);
                                        AppSdk.getChannelConfig().setLoungeNo(-1);
                                        changeLounge("ko", -1);
                                    } else {
                                        final int position = event.position;
                                        final Lounge lounge = mootChannelsResponse.data
                                                .get(position);
                                        // A confirmed pick of the current lounge does nothing. For
                                        // a different lounge, its number is saved and set on the
                                        // config before changeLounge runs, narrowed to int.
                                        boolean isChangedLounge = lounge.loungeNo
                                                != AppSdk.getChannelConfig().getLoungeNo();
                                        if (isChangedLounge) {
                                            LoginHelper.saveLoungeNo(AppSdk.getContext(), (int) lounge.loungeNo);
                                            AppSdk.getChannelConfig().setLoungeNo((int) lounge.loungeNo);
                                            changeLounge(lounge.langCode, (int) lounge.loungeNo);
                                        }
                                    }
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * Asks for the new lounge's live status and, on success, rebuilds the tabs the same way
     * updateTabs does. It then resets the request layer, re-registers the live alarm for the new
     * state, refreshes the badges, returns to BANNERS and updates the channel label.
     */
    private void changeLounge(String languageCode, final int loungeNo) {
        CafeRequests.requestLoungeStatus(getContext(), languageCode, loungeNo, new RequestListener<Response>() {
            @Override
            public void onSuccess(final Response response) {
                boolean islive = response instanceof Responses.LiveStatusResponse
                        && ((Responses.LiveStatusResponse) response).live
                        && StreamingManager.isPublisherAvailable();
                List<Type> tabTypes = new ArrayList<>(TabsHelper.getTabTypes(islive));
                replaceTabs(TabsHelper.getTabsFor(tabTypes));
                for (Tab tab : tabs) {
                    if (tab.fragment != null && tab.fragment.isAttachedToWindow()) {
                        if (tab.type == Type.BANNERS) {
                            tab.fragment.refresh();
                        }
                    }
                }
                AppSdk.setLiveState(getContext(), islive);
                tabsView.removeAllViews();
                setupTabs(tabsView);

                CafeRequests.reset();
                LiveAlarmHelper.pauseAlarmAndRegister(getContext(), islive);
                refreshBadges();
                selectTab(Type.BANNERS);
                showChannel();
            }

            @Override
            public void onFailure(final PlugError error) {
                // On failure the current tabs remain, and the lounge number saved by the caller
                // stays saved.
                Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                return;
            }
        });
    }

    /**
     * Names the current channel in the header: the lounge, once it has loaded (a lounge that fails
     * to load leaves the name as it was), or else the Korean cafe.
     */
    private void showChannel() {
        if (!AppSdk.getChannelConfig().isMoot()) {
            MainViewController.showKoreanLabel();
            return;
        }
        MootRequests.getLounge(AppSdk.getChannelConfig().getLoungeNo(),
                response -> MainViewController.showLounge(response.data), error -> { });
    }

    /**
     * An Otto event subscriber; a null message is ignored. The streaming badge shows while this
     * message has not expired, and only if a STREAMING tab exists.
     */
    @Subscribe
    public void onLiveAlarm(final LiveAlarmMessage data) {
        if (data == null) {
            return;
        }
        final Tab streamingTab = findTab(Type.STREAMING);
        if (streamingTab != null) {
            streamingTab.showNewIcon = !LiveAlarmHelper.isMessageExpired(data);
        }
        refreshTabStates();
    }

    /**
     * Each holder is tied to the tab type it was created for, and is stored as its item view's tag
     * so refreshTabStates can find it.
     */
    class TabViewHolder {

        final Type type;

        final View view;

        final ImageView iconView;

        final ImageView newIconView;

        TabViewHolder(Type type, View view) {
            this.type = type;
            this.view = view;

            this.iconView = (ImageView) view.findViewById(R.id.image_view);
            AppSdk.getConfig().setViewSize(iconView, 19, 19);
            // After the configured size is set, the icon's layout width and height are forced to
            // the shorter tab side. Example: a 60 by 48 tab gives a 48 by 48 icon.
            int width = AppSdk.getConfig().getTabWidth();
            int height = AppSdk.getConfig().getTabHeight();
            iconView.getLayoutParams().width = Math.min(width, height);
            iconView.getLayoutParams().height = Math.min(width, height);
            this.newIconView = (ImageView) view.findViewById(R.id.new_icon);
            // The streaming tab uses a wider live tag (24 by 14) and the other tabs use a 14 by 14
            // new tag. In portrait the tag's right margin is 6dp for streaming and 16dp for the
            // others; in landscape both use 4dp at the top right.
            if (Type.STREAMING.equals(type)) {
                newIconView.setImageResource(R.drawable.cf_blt_tag_live);
                AppSdk.getConfig().setViewSize(newIconView, 24, 14);
                if (AppSdk.isLandscape()) {
                    DisplayUtils.addLayoutRules(newIconView, Arrays.asList(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DisplayUtils.setMargins(newIconView, 0, DisplayUtils.dpToPx(6.0F), DisplayUtils.dpToPx(4.0F), 0);
                } else {
                    DisplayUtils.addLayoutRules(newIconView, Arrays.asList(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DisplayUtils.setMargins(newIconView, 0, DisplayUtils.dpToPx(6.0F), DisplayUtils.dpToPx(6.0F), 0);
                }
            } else {
                newIconView.setImageResource(R.drawable.cf_blt_tag_new);
                AppSdk.getConfig().setViewSize(newIconView, 14, 14);
                if (AppSdk.isLandscape()) {
                    DisplayUtils.addLayoutRules(newIconView, Arrays.asList(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DisplayUtils.setMargins(newIconView, 0, DisplayUtils.dpToPx(6.0F), DisplayUtils.dpToPx(4.0F), 0);
                } else {
                    DisplayUtils.addLayoutRules(newIconView, Arrays.asList(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DisplayUtils.setMargins(newIconView, 0, DisplayUtils.dpToPx(6.0F), DisplayUtils.dpToPx(16.0F), 0);
                }
            }
        }

        /**
         * A tab of another type is ignored, so a holder only ever shows its own type's state. A
         * NONE spacer hides both icons and gets no click handler. Any other tab gets the activated
         * state from selectedType, a click that selects it, its icon, and a badge that shows only
         * while showNewIcon is set.
         */
        void bind(final Tab tab) {
            if (tab.type != type) {
                return;
            }
            if (tab.type == Type.NONE) {
                iconView.setVisibility(View.GONE);
                newIconView.setVisibility(View.GONE);
                return;
            }
            this.view.setActivated(type == selectedType);
            this.view.setOnClickListener(v -> selectTab(tab.type));
            iconView.setImageResource(tab.iconRes);
            newIconView.setVisibility(tab.showNewIcon ? View.VISIBLE : View.GONE);
        }
    }
}
