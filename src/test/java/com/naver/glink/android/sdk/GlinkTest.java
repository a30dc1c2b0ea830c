package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import apiserver.WithApiServer;

/**
 * The SDK's start, as a host app makes it: its manifest names the API server, and its Activity
 * calls Glink.startHome.
 */
@RunWith(RobolectricTestRunner.class)
public class GlinkTest extends WithApiServer {
    @Test
    public void startHomeShowsTheMainWindowOnTheBannersTabFilledFromTheServer() {
        // No settings are given, so the manifest holds only the API URL.
        Host.startHome(server);
        View main = MainViewController.getMainView();
        // The banners list fills from the server's answer, so the test waits until it has rows.
        Host.runUntil(() -> main.findViewById(R.id.list_view) != null
                && ((ListView) main.findViewById(R.id.list_view)).getCount() > 0);

        assertTrue(main.isAttachedToWindow());
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_layout).getVisibility());
        ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.tabs_view);
        assertNotNull(tabBar);
        // The sample cafe offers streaming, so its tabs include the streaming tab.
        assertEquals(TabsHelper.getTabTypes(true).size(), tabBar.getChildCount());
        assertEquals(Tab.Type.BANNERS, TabsHelper.getSelectedTabType());
        // The server's sample home has layout 2: in portrait its one main banner and three others
        // are all in the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_and_banners_layout).getVisibility());
        assertEquals(4, ((ListView) main.findViewById(R.id.list_view)).getCount());
    }
}
