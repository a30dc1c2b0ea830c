package com.naver.plug.cafe.ui.profile.articles;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tabs of a member's profile page and shows the one whose radio button is checked.
 */
public class ProfileTabUtil {

    /** The profile id that names the viewer's own profile. */
    private static final String MY_PROFILE_ID = "-1";

    /**
     * One tab per list, each bound to its radio button. "-1" (or no id) is the signed-in member,
     * whom the API calls "me".
     */
    public static List<ProfileTab> createTabs(String profileId) {
        // A null or empty id and "-1" both become "me", so the viewer's own profile is always
        // asked for as "me" and never by id.
        String memberId = TextUtils.isEmpty(profileId) || MY_PROFILE_ID.equals(profileId) ? "me" : profileId;
        List<ProfileTab> tabs = new ArrayList<>();
        // The tabs go in this fixed order, and each is bound to its radio button id, which
        // onTabChecked and getTabViewId match on.
        tabs.add(new ProfileTab(ProfileTab.Type.WRITE, R.id.profile_write_tab, memberId));
        tabs.add(new ProfileTab(ProfileTab.Type.COMMENT, R.id.profile_comment_tab, memberId));
        tabs.add(new ProfileTab(ProfileTab.Type.LIKE, R.id.profile_like_tab, memberId));
        tabs.add(new ProfileTab(ProfileTab.Type.STREAMING, R.id.profile_streaming_tab, memberId));
        return tabs;
    }

    /** Shows the checked tab's list in the page's content area and hides the others. */
    public static void onTabChecked(List<ProfileTab> tabs, ViewGroup rootView, int checkedId) {
        // All tabs share this one content area; only the tab being shown is handed it.
        ViewGroup contents = (ViewGroup) rootView.findViewById(R.id.profile_tab_contents);
        for (ProfileTab tab : tabs) {
            // Only the tab whose button matches is shown. An id that matches no tab hides them
            // all.
            if (tab.buttonId == checkedId) {
                tab.show(contents);
            } else {
                tab.hide();
            }
        }
    }

    /** The radio button of the tab of the type, or 0 when there is none. */
    public static int getTabViewId(List<ProfileTab> tabs, ProfileTab.Type type) {
        for (ProfileTab tab : tabs) {
            if (tab.type == type) {
                return tab.buttonId;
            }
        }
        // 0 is not a valid resource id, so callers can tell that no tab of the type was built.
        return 0;
    }
}
