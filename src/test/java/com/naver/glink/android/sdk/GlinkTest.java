package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.naver.plug.cafe.configure.AppConfig;
import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * The SDK's start, as a host app makes it: its manifest names the API server, and its Activity
 * calls Glink.startHome.
 */
@RunWith(RobolectricTestRunner.class)
public class GlinkTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new ApiServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where screens are built and answers delivered, until done (10 s at most). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void startHomeShowsTheMainWindowOnTheBannersTabFilledFromTheServer() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(AppConfig.META_API_URL, server.getUrl());
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData = metaData;
        // Earlier test classes in this JVM started the SDK already; a new process reads the
        // settings at its first start.
        AppSdk.initialize(application);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        Glink.startHome(host);
        View main = MainViewController.getMainView();
        runUntil(() -> main.findViewById(R.id.list_view) != null
                && ((ListView) main.findViewById(R.id.list_view)).getCount() > 0);

        assertTrue(main.isAttachedToWindow());
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_layout).getVisibility());
        ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.tabs_view);
        assertNotNull(tabBar);
        assertEquals(TabsHelper.getTabTypes(false).size(), tabBar.getChildCount());
        assertEquals(Tab.Type.BANNERS, TabsHelper.getSelectedTabType());
        // The server's sample home has layout 2: in portrait its one main banner and three others
        // are all in the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_and_banners_layout).getVisibility());
        assertEquals(4, ((ListView) main.findViewById(R.id.list_view)).getCount());
    }
}
