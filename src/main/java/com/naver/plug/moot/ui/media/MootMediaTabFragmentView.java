/*
 * Hosts the photo and video tab bar of the media screen. onViewReady creates the tab list, reads
 * the tab type from the arguments (defaulting to PHOTOS), sets up the radio group, then calls
 * refresh. The group's check-change listener is where content actually switches, through
 * MediaTabHelper.showTab, and where tabType is updated. refresh, onSelected and login or join
 * events re-check the button for the stored tabType. findButtonId and findTabType map between
 * types and button ids, falling back to the image button and PHOTOS.
 */
package com.naver.plug.moot.ui.media;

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
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.media.tabs.MediaTab;
import com.naver.plug.cafe.ui.media.tabs.MediaTabHelper;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.JackpotLogger;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MootMediaTabFragmentView extends PlugFragmentView {

    /**
     * Read from the arguments in onViewReady, then overwritten on every radio check.
     */
    MediaTab.Type tabType;
    List<MediaTab> tabs;
    private RadioGroup radioGroup;

    public MootMediaTabFragmentView(Context context) {
        super(context);
    }

    public static MootMediaTabFragmentView newInstance(Context ctx, MediaTab.Type type) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("TAB_TAG", type);

        MootMediaTabFragmentView fragment = new MootMediaTabFragmentView(ctx);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * A type not in tabs falls back to the image button.
     */
    private int findButtonId(MediaTab.Type tabType) {
        for (MediaTab tab : tabs) {
            if (tabType.equals(tab.type)) {
                return tab.buttonId;
            }
        }
        return R.id.media_menu_image;
    }

    private MediaTab.Type findTabType(int buttonId) {
        for (MediaTab tab: tabs) {
            if (buttonId == tab.buttonId) {
                return tab.type;
            }
        }
        return MediaTab.Type.PHOTOS;
    }

    /**
     * With nothing checked, check fires the change listener, which shows the tab. RadioGroup.check
     * does nothing for the id that is already checked, so in that case the listener would not run,
     * and updateTabs is called directly to redraw the tabs.
     */
    private void restoreCheckedTab() {
        if (this.radioGroup.getCheckedRadioButtonId() == -1) {
            this.radioGroup.check(findButtonId(this.tabType));
        } else {
            this.radioGroup.check(findButtonId(tabType));
            MediaTabHelper.updateTabs(this.tabs, findButtonId(this.tabType));
        }
    }

    private void logTabEnter () {
        if (this.tabType != null) {
            if (this.tabType == MediaTab.Type.PHOTOS) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (this.tabType == MediaTab.Type.VIDEOS) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }

    @Override
    public void markPaused() {
        super.markPaused();
    }

    @Override
    public void refresh() {
        // Content is shown before the tab is restored, so a refresh after a login or join change
        // displays the tab contents again.
        showContentView();
        restoreCheckedTab();
    }

    @Override
    public void onSelected() {
        // Does nothing until attached; onViewReady's refresh handles the first display.
        if(!isAttachedToWindow()) {
            return;
        }

        // radioGroup is null until onViewReady has run.
        if (this.radioGroup != null) {
            this.radioGroup.check(findButtonId((this.tabType)));
        }

        logTabEnter();
    }

    @Override
    public void markResumed() {
        super.markResumed();
    }

    /*************************************
     * overrides                          *
     *************************************/

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_media_tab, null, false);
    }

    @Override
    public void onViewReady(View v, Bundle savedInstanceState) {
        super.onViewReady(v, savedInstanceState);

        this.tabs = MediaTabHelper.createTabs();
        // The key matches newInstance. This line assumes arguments were set, as newInstance does.
        this.tabType = (MediaTab.Type) getArguments().getSerializable("TAB_TAG");
        if (this.tabType == null) {
            this.tabType = MediaTab.Type.PHOTOS;
        }

        ScrollListenerLayout scrollListenerLayout = (ScrollListenerLayout) v.findViewById(R.id.media_list_scroll_view);
        // Both plain and nested scrolling are turned on for the media list container.
        scrollListenerLayout.setEnable(true);
        scrollListenerLayout.setNestedScrollEnable(true);

        setupRadioGroup((ViewGroup) v);
        // Runs after setupRadioGroup so the change listener is in place when restoreCheckedTab
        // first checks a button, which is what shows the tab.
        refresh();
    }

    @Subscribe
    public void onLoginChanged(LoginHelper.LoginChangedEvent event) {
        if (event != null) {
            refresh();
        }
    }

    @Subscribe
    public void onJoinChanged(CafeJoinView.JoinChangedEvent event) {
        if (event != null && event.joined) {
            refresh();
        }
    }

    private void setupRadioGroup(final ViewGroup rootView) {
        this.radioGroup = (RadioGroup) rootView.findViewById(R.id.media_menu_radio_group);
        RadioButton imageBtn = (RadioButton) rootView.findViewById(R.id.media_menu_image);
        MenuRadioButton videoBtn = (MenuRadioButton) rootView.findViewById(R.id.media_menu_video);

        // Both tab buttons take the theme color.
        AppSdk.getTheme().applyThemeColor(imageBtn, false);
        AppSdk.getTheme().applyThemeColor(videoBtn, false);

        // show the checked tab and remember its type
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every check, from a user tap or from code, shows that tab and stores its type so
                // refresh and onSelected restore it.
                MediaTabHelper.showTab(tabs, rootView, checkedId);
                tabType = findTabType(checkedId);
            }
        });
    }
}
