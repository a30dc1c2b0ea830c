package com.naver.plug.cafe.ui.media.tabs;

import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.media.AllMediaFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.moot.ui.media.MootAllMediaFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the media tab view (the cafe's and the lounge's): each shows the list of all the
 * photos or all the videos in the view's content.
 */
public class MediaTabHelper {

    private MediaTabHelper() {
    }

    public static List<MediaTab> createTabs() {
        List<MediaTab> tabs = new ArrayList<>();
        // The button ids must differ, because lookups by id take the first tab that matches.
        tabs.add(new MediaTab(MediaTab.Type.PHOTOS, R.id.media_menu_image));
        tabs.add(new MediaTab(MediaTab.Type.VIDEOS, R.id.media_menu_video));
        return tabs;
    }

    /**
     * Shows the list of the tab whose button is checked and hides the others'. A list is made and
     * loads the first time its tab is shown; shown again, it loads anew.
     */
    public static void showTab(List<MediaTab> tabs, ViewGroup rootView, int checkedId) {
        for (MediaTab tab : tabs) {
            if (tab.buttonId != checkedId) {
                if (tab.view != null) {
                    tab.view.setVisibility(View.GONE);
                }
            } else if (tab.view == null) {
                // Adding the new list loads it, so onSelected is not called for it here.
                tab.view = createList(tab.type);
                // The tag is plug.sdk.media.PHOTOS or plug.sdk.media.VIDEOS, and the list goes
                // into media_tab_contents.
                PlugFragmentManager.getInstance().beginTransaction()
                        .add(tab.view, "plug.sdk.media." + tab.type, rootView, R.id.media_tab_contents)
                        .commit();
            } else {
                tab.view.setVisibility(View.VISIBLE);
                tab.view.onSelected();
            }
        }
    }

    /**
     * Loads the list of the checked tab again, when its button was checked already.
     */
    public static void updateTabs(List<MediaTab> tabs, int checkedId) {
        for (MediaTab tab : tabs) {
            if (tab.buttonId == checkedId && tab.view != null) {
                // Only a list made already is loaded again. A checked tab without one is left for
                // showTab to make.
                tab.view.refresh();
            }
        }
    }

    private static PlugFragmentView createList(MediaTab.Type type) {
        // VIDEOS gives the all-videos menu, and any other type gives the all-images menu.
        Menu menu = type == MediaTab.Type.VIDEOS ? Menu.allVideos(null) : Menu.allImages(null);
        // The lounge gets its own list view, and otherwise the cafe's list is used.
        return AppSdk.getChannelConfig().isMoot()
                ? MootAllMediaFragmentView.newInstance(AppSdk.getContext(), menu)
                : AllMediaFragmentView.newInstance(AppSdk.getContext(), menu);
    }
}
