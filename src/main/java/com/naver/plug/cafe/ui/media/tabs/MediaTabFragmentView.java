/*
 * Shows the cafe's media as a photos tab and a videos tab switched by a radio group. onViewReady
 * builds the tab list, reads the starting type from the arguments (PHOTOS when missing), sets up
 * the scroll layout and the radio group, and then refresh checks the button of that type. Checking
 * a button fires the group's listener, which shows the tab through MediaTabHelper and records its
 * type in tabType, so later refreshes and onSelected return to the same tab. A login change, or
 * joining the cafe, refreshes the view.
 */
package com.naver.plug.cafe.ui.media.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.JackpotLogger;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The cafe's ALL_MEDIA tab: the photos or the videos of every article, switched with a radio
 * group. The chosen tab is kept while the view lives.
 */
public class MediaTabFragmentView extends PlugFragmentView {

    /**
     * The tab on screen: set from the arguments in onViewReady, then updated by the radio group's
     * listener on each change.
     */
    private MediaTab.Type tabType;
    /**
     * Made in onViewReady; findButtonId and findTabType loop over it, so they need onViewReady to
     * have run.
     */
    private List<MediaTab> tabs;
    private RadioGroup radioGroup;

    public MediaTabFragmentView(Context context) {
        super(context);
    }

    public static MediaTabFragmentView newInstance(Context context, MediaTab.Type type) {
        Bundle arguments = new Bundle();
        // onViewReady reads the type back with this key; a null type falls back to PHOTOS there.
        arguments.putSerializable("TAB_TAG", type);

        MediaTabFragmentView view = new MediaTabFragmentView(context);
        view.setArguments(arguments);
        return view;
    }

    /**
     * An unknown type gives the photos button.
     */
    private int findButtonId(MediaTab.Type type) {
        // For VIDEOS this returns the videos tab's button id; only a type missing from the list
        // reaches the fallback.
        for (MediaTab tab : tabs) {
            if (tab.type == type) {
                return tab.buttonId;
            }
        }
        return R.id.media_menu_image;
    }

    /**
     * An unknown button gives PHOTOS.
     */
    private MediaTab.Type findTabType(int buttonId) {
        for (MediaTab tab : tabs) {
            if (tab.buttonId == buttonId) {
                return tab.type;
            }
        }
        return MediaTab.Type.PHOTOS;
    }

    /**
     * Checking a button shows its tab through the group's listener; a button checked already fires
     * no change, so its list is loaded again here.
     */
    private void checkTab() {
        int buttonId = findButtonId(tabType);
        if (radioGroup.getCheckedRadioButtonId() == buttonId) {
            MediaTabHelper.updateTabs(tabs, buttonId);
        } else {
            radioGroup.check(buttonId);
        }
    }

    private void logTabEnter() {
        // A type that is neither photos nor videos logs no scene.
        if (tabType == MediaTab.Type.PHOTOS) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
        } else if (tabType == MediaTab.Type.VIDEOS) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
        }
    }

    @Override
    public void refresh() {
        // The content view is shown first, so the tab that checkTab brings up is visible.
        showContentView();
        checkTab();
    }

    @Override
    public void onSelected() {
        // The radio group is there once the view has been built.
        if (!isAttachedToWindow() || radioGroup == null) {
            return;
        }
        // Unlike checkTab, a button that is already checked fires no change here, so the list is
        // not loaded again; onSelected only shows the tab and logs the entry.
        radioGroup.check(findButtonId(tabType));
        logTabEnter();
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_media_tab, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        tabs = MediaTabHelper.createTabs();
        // Read after the tab list is made, since checking the button in refresh needs both.
        tabType = (MediaTab.Type) getArguments().getSerializable("TAB_TAG");
        if (tabType == null) {
            tabType = MediaTab.Type.PHOTOS;
        }

        ScrollListenerLayout scrollListenerLayout = (ScrollListenerLayout) view.findViewById(R.id.media_list_scroll_view);
        // Enables the scroll layout and its nested scrolling, so the tab's list scrolls inside it.
        scrollListenerLayout.setEnable(true);
        scrollListenerLayout.setNestedScrollEnable(true);

        setupRadioGroup((ViewGroup) view);
        // Runs after the listener is set, so checking the button fires it and the first tab is
        // shown and loaded.
        refresh();
    }

    @Subscribe
    public void onLoginChanged(LoginHelper.LoginChangedEvent event) {
        // Reloads the current tab, since what the media list holds may change with the member
        // signed in.
        refresh();
    }

    @Subscribe
    public void onJoinChanged(CafeJoinView.JoinChangedEvent event) {
        // Joining may open media that were for members only.
        if (event.joined) {
            refresh();
        }
    }

    private void setupRadioGroup(final ViewGroup rootView) {
        radioGroup = (RadioGroup) rootView.findViewById(R.id.media_menu_radio_group);
        // Both tab buttons take the theme colour before the group is used.
        AppSdk.getTheme().applyThemeColor(rootView.findViewById(R.id.media_menu_image), false);
        AppSdk.getTheme().applyThemeColor(rootView.findViewById(R.id.media_menu_video), false);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tab is shown before tabType is updated; findTabType maps an unknown id to
                // PHOTOS.
                MediaTabHelper.showTab(tabs, rootView, checkedId);
                tabType = findTabType(checkedId);
            }
        });
    }
}
