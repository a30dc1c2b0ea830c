/*
 * Robolectric tests that drive the SDK's main window against the local API server from
 * WithApiServer, through the Host helpers. Each test starts the home screen with Host.startHome,
 * optionally with setting name and value pairs. Because views and server answers arrive
 * asynchronously, it then polls with Host.runUntil rather than asserting at once. The private
 * helpers feed raw touch and back-key events and idle the main looper afterwards, so that work the
 * SDK posts has run before the next assertion. The error test stops the shared server and restarts
 * it in a finally block, so teardown and later tests still find it running.
 */
package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import apiserver.WithApiServer;

/**
 * The main window as its user works it: a home banner's article and back, collapse and reopen,
 * and the lounge's channel name and switch.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest extends WithApiServer {
    @Test
    public void anArticleBannerOpensItsPageAndBackReturnsToTheHomeTab() {
        Host.startHome(server);
        View main = Host.main();
        ListView banners = waitForBanners(main);

        // The first banner row gets a raw touch, not Host.tap; the WebView and its loaded URL
        // appear only after that, so both are polled for.
        touch(banners.getChildAt(0));
        assertTrue(Host.runUntil(() -> !Host.findAll(main, v -> v instanceof WebView).isEmpty()));
        WebView page = (WebView) Host.findAll(main, v -> v instanceof WebView).get(0);
        assertTrue(Host.runUntil(() -> shadowOf(page).getLastLoadedUrl() != null));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/articles/"));

        // The first back leaves the article for the home tab, which stays selected with its
        // banners shown. The second back, on the tab itself, detaches the window.
        pressBack();
        assertTrue(main.isAttachedToWindow());
        assertTrue(Host.findAll(main, v -> v instanceof WebView).isEmpty());
        assertEquals(Tab.Type.BANNERS, TabsHelper.getSelectedTabType());
        assertTrue(banners.isShown());

        // Back on the tab itself closes the SDK.
        pressBack();
        assertFalse(main.isAttachedToWindow());
    }

    @Test
    public void collapseHidesTheWindowWithoutAKeyboardAndStartHomeBringsItBack() {
        Activity activity = Host.startHome(server);
        View main = Host.main();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Collapsing both hides the plug dialog and sets the static collapsed flag; the soft
        // keyboard must not stay open behind it.
        Host.tap(main.findViewById(R.id.collapse));
        assertTrue(MainViewController.getCollapsed());
        assertFalse(MainViewController.getMainView().getPlugDialog().isShowing());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Calling startHome again on the same Activity reopens the collapsed window; the 100 ms
        // idle lets the dialog show before the checks.
        Glink.startHome(activity);
        Host.idle(100);
        assertFalse(MainViewController.getCollapsed());
        assertTrue(MainViewController.getMainView().getPlugDialog().isShowing());
        assertTrue(main.isShown());
    }

    @Test
    public void theHeaderShowsTheLoungeAndASwitchShowsTheOtherLoungesBanners() {
        // Settings are passed as name then value: lounge 1, with the channel switch, the channel
        // list and the Korean option all on.
        Host.startHome(server, "LOUNGE_NO", 1, "MULTI_CHANNEL", true, "CHANNEL_LIST", true, "KOREAN_OPTION", true);
        View main = Host.main();
        TextView channelName = (TextView) main.findViewById(R.id.channel_name);
        assertNotNull(Host.waitForText(Host::main, "Global"));
        // In portrait the home of the Global channel fills the banner list with 4 rows.
        assertEquals(4, waitForBanners(main).getCount());
        // A lounge answer without its lounge leaves the header as it was.
        MainViewController.showLounge(null);
        assertEquals("Global", channelName.getText().toString());

        // Picking a channel takes three steps: the header's name opens a list in the top window, a
        // row is picked, and the confirm button applies it. The banner list is then polled until
        // it reloads with 2 rows.
        Host.tap(channelName);
        Host.tapRow(Host.waitForText(Host::topWindow, "Japan"));
        Host.tap(Host.waitForText(Host::topWindow, AppSdk.getString(R.string.confirm)));

        assertNotNull(Host.waitForText(Host::main, "Japan"));
        ListView banners = (ListView) main.findViewById(R.id.list_view);
        assertTrue(Host.runUntil(() -> banners.getCount() == 2));

        // The list's last entry is the Korean cafe: its home has the cafe's four banners.
        Host.tap(channelName);
        Host.tapRow(Host.waitForText(Host::topWindow, "\ud55c\uad6d\uc5b4 - cafe"));
        Host.tap(Host.waitForText(Host::topWindow, AppSdk.getString(R.string.confirm)));
        assertTrue(Host.runUntil(() -> ((ListView) main.findViewById(R.id.list_view)).getCount() == 4));
    }

    @Test
    public void theHomeShowsAnErrorWhenItsBannersCannotBeHad() throws IOException {
        // The server is stopped before startHome, so the banner request fails. The error is
        // recognised as exactly one TextView whose parent is the page itself.
        server.stop();
        try {
            Host.startHome(server);
            assertTrue(Host.runUntil(() -> Host.page() != null && Host.findAll(Host.page(),
                    v -> v instanceof TextView && v.getParent() == Host.page()).size() == 1));
        } finally {
            server.start();
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeASwitchOfLoungeShowsTheOtherLoungesOneMainBanner() {
        Host.startHome(server, "LOUNGE_NO", 1, "MULTI_CHANNEL", true, "CHANNEL_LIST", true);
        View main = Host.main();
        // In landscape the main banner stands beside the list of the others.
        assertEquals(3, waitForBanners(main).getCount());

        Host.tap(main.findViewById(R.id.channel_name));
        Host.tapRow(Host.waitForText(Host::topWindow, "Japan"));
        Host.tap(Host.waitForText(Host::topWindow, AppSdk.getString(R.string.confirm)));
        ListView banners = (ListView) main.findViewById(R.id.list_view);
        // After the switch to Japan, its list holds 1 row and the main_banner container holds 1
        // child.
        assertTrue(Host.runUntil(() -> banners.getCount() == 1));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_banner)).getChildCount());
    }

    /**
     * The result of runUntil is not checked here; callers assert on the count they expect. The
     * list is looked up again because it may only exist once the loop ends.
     */
    private static ListView waitForBanners(View main) {
        Host.runUntil(() -> main.findViewById(R.id.list_view) != null
                && ((ListView) main.findViewById(R.id.list_view)).getCount() > 0);
        return (ListView) main.findViewById(R.id.list_view);
    }

    /** A finger down and up in place, as a banner takes a tap. */
    private static void touch(View view) {
        // Both events share the same down time. The up event comes 50 ms later at the same point
        // (1, 1) inside the view, with no meta state, so it reads as a tap.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        Host.idle(700);
    }

    /** The back key, pressed and released on the main window. */
    private static void pressBack() {
        // Keys go to the plug dialog's decor view, so the main view and its dialog must exist. The
        // 700 ms idle lets the back handling and any page change finish.
        View window = MainViewController.getMainView().getPlugDialog().getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle(700);
    }
}
