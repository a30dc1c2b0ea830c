/*
 * Shows a profile's activity as radio-button tabs. The creation arguments decide which tabs appear
 * and which one starts selected, and when a streaming publisher is available a live-status request
 * also decides whether a streaming tab appears. newInstance packs the profile id, writer flag and
 * initial tab type into the arguments, and restoreState copies the first two into fields.
 * onViewReady builds the tab list and then either waits for the live status or sets the tabs up at
 * once. Tab switching is handed to ProfileTabUtil, which gets the shared tab list and root view on
 * every check change, and the content view is shown only after tab setup.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

public class ProfileArticlesTabFragmentView extends PlugFragmentView {
    /**
     * Filled from the arguments in restoreState and read by onViewReady and both setup methods, so
     * restoreState must run first or these keep their defaults, null and false.
     */
    private String otherProfileId;
    private boolean isWriter;
    /**
     * Built in onViewReady from otherProfileId and read by the check listener and by getTabViewId;
     * it stays null until onViewReady runs.
     */
    List<ProfileTab> tabs;

    public ProfileArticlesTabFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delegates with "-1" as the profile id, so this path never stores a null id.
     */
    public static ProfileArticlesTabFragmentView newInstance(Context context, boolean isWriter, ProfileTab.Type selectedTabType) {
        return newInstance(context, isWriter, selectedTabType, "-1");
    }

    public static ProfileArticlesTabFragmentView newInstance(Context context, boolean isWriter, ProfileTab.Type selectedTabType, String otherProfileId) {
        Bundle bundle = new Bundle();
        // These keys are read back in restoreState and in both setup methods, so a key renamed
        // here but not there leaves that value unset.
        bundle.putString("com.naver.glink.OTHER_PROFILE_ID", otherProfileId);
        bundle.putBoolean("com.naver.glink.IS_WRITER", isWriter);
        bundle.putSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE", selectedTabType);
        ProfileArticlesTabFragmentView view = new ProfileArticlesTabFragmentView(context);
        view.setArguments(bundle);
        return view;
    }

    @Override
    public void markResumed() {
        super.markResumed();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // Without arguments isWriter stays false, so the like tab is hidden and the selected type
        // falls back to WRITE.
        if (getArguments() != null) {
            otherProfileId = getArguments().getString("com.naver.glink.OTHER_PROFILE_ID");
            isWriter = getArguments().getBoolean("com.naver.glink.IS_WRITER");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_profile_articles_tab, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        tabs = ProfileTabUtil.createTabs(otherProfileId);

        ScrollListenerLayout scrollListenerLayout = view.findViewById(R.id.profile_list_scroll_view);

        scrollListenerLayout.setEnable(true);
        scrollListenerLayout.setNestedScrollEnable(true);

        // With a publisher, tab setup waits for the live-status reply, and showContentView runs
        // only inside onSuccess after the tabs are built; otherwise both happen right away.
        if (StreamingManager.isPublisherAvailable()) {
            CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    setupTabsWithLive((ViewGroup) view, (Responses.LiveStatusResponse) response);
                    showContentView();
                }
            });
        } else {
            setupTabs((ViewGroup) view);
            showContentView();
        }
    }

    /**
     * Builds the tabs when there is no streaming check: it themes the three buttons, shows the
     * like tab only to a writer, attaches the listener and checks the initial tab.
     */
    private void setupTabs(final ViewGroup rootView) {
        View radioGroupLayoutView = rootView.findViewById(R.id.menu_tab_layout);
        RadioGroup tabRadioGroup = radioGroupLayoutView.findViewById(R.id.profile_menu_radio_group);
        final RadioButton writeTabRadio = radioGroupLayoutView.findViewById(R.id.profile_write_tab);
        RadioButton commentTabRadio = radioGroupLayoutView.findViewById(R.id.profile_comment_tab);
        RadioButton likeTabRadio = radioGroupLayoutView.findViewById(R.id.profile_like_tab);

        AppSdk.getTheme().applyThemeColor(writeTabRadio, false);
        AppSdk.getTheme().applyThemeColor(commentTabRadio, false);
        AppSdk.getTheme().applyThemeColor(likeTabRadio, false);

        if (!isWriter) {
            likeTabRadio.setVisibility(View.GONE);
        } else {
            likeTabRadio.setVisibility(View.VISIBLE);
        }

        // The listener is attached before the check call below, so the first check also reaches
        // onTabChecked and shows that tab's content.
        tabRadioGroup.setOnCheckedChangeListener((group, checkedId) -> ProfileTabUtil.onTabChecked(tabs, rootView, checkedId));

        ProfileTab.Type selectedTabType = null;

        if (getArguments() != null) {
            selectedTabType = (ProfileTab.Type) getArguments().getSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE");
        }

        if (selectedTabType == null) {
            selectedTabType = ProfileTab.Type.WRITE;
        }

        // A result of 0 means no tab matched, and the write tab is checked instead.
        int checkedTabViewId = ProfileTabUtil.getTabViewId(tabs, selectedTabType);

        tabRadioGroup.check(checkedTabViewId == 0 ? R.id.profile_write_tab : checkedTabViewId);
    }

    /**
     * Works like setupTabs but adds a streaming button, which is themed even when the status turns
     * out to be missing.
     */
    private void setupTabsWithLive(final ViewGroup rootView, Responses.LiveStatusResponse streamStatus) {
        View radioGroupLayoutView = rootView.findViewById(R.id.menu_tab_layout);
        RadioGroup tabRadioGroup = radioGroupLayoutView.findViewById(R.id.profile_menu_radio_group);
        final RadioButton writeTabRadio = radioGroupLayoutView.findViewById(R.id.profile_write_tab);
        RadioButton commentTabRadio = radioGroupLayoutView.findViewById(R.id.profile_comment_tab);
        RadioButton likeTabRadio = radioGroupLayoutView.findViewById(R.id.profile_like_tab);
        RadioButton streamingTabRadio = radioGroupLayoutView.findViewById(R.id.profile_streaming_tab);

        AppSdk.getTheme().applyThemeColor(writeTabRadio, false);
        AppSdk.getTheme().applyThemeColor(commentTabRadio, false);
        AppSdk.getTheme().applyThemeColor(likeTabRadio, false);
        AppSdk.getTheme().applyThemeColor(streamingTabRadio, false);

        // A null status returns right after theming, so no listener is attached and no tab is
        // checked.
        if (streamStatus == null) {
            return;
        }

        if (!isWriter) {
            likeTabRadio.setVisibility(View.GONE);
        } else {
            likeTabRadio.setVisibility(View.VISIBLE);
        }

        // Publisher availability is checked again here, and the tab shows only when the reply
        // reports live and a publisher is still available.
        if (streamStatus.live && StreamingManager.isPublisherAvailable()) {
            streamingTabRadio.setVisibility(View.VISIBLE);
        } else {
            streamingTabRadio.setVisibility(View.GONE);
        }

        tabRadioGroup.setOnCheckedChangeListener((group, checkedId) -> ProfileTabUtil.onTabChecked(tabs, rootView, checkedId));

        ProfileTab.Type selectedTabType = null;

        if (getArguments() != null) {
            selectedTabType = (ProfileTab.Type) getArguments().getSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE");
        }

        if (selectedTabType == null) {
            selectedTabType = ProfileTab.Type.WRITE;
        }

        int checkedTabViewId = ProfileTabUtil.getTabViewId(tabs, selectedTabType);

        tabRadioGroup.check(checkedTabViewId == 0 ? R.id.profile_write_tab : checkedTabViewId);
    }
}
