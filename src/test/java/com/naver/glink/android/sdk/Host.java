package com.naver.glink.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.plug.cafe.alarm.LiveAlarmHelper;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.configure.AppConfig;
import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import apiserver.ApiServer;

/**
 * A host app and its user, for the tests of the SDK's jobs: the host's manifest names the
 * replacement API server (and any other settings), its Activity starts the SDK, and the user taps
 * and types while the main looper runs with the clock advancing.
 */
public final class Host {
    /**
     * Helpers only, so the class is never instantiated.
     */
    private Host() {
    }

    /**
     * Gives the host's manifest the API URL and the settings (key, value pairs: a String, Integer
     * or Boolean each), closes what an earlier test left open, and starts the SDK as a host
     * Activity does, on the home tab.
     */
    public static Activity startHome(ApiServer server, Object... settings) {
        Activity activity = setUp(server, settings);
        Glink.startHome(activity);
        runUntil(() -> MainViewController.getMainView() != null && MainViewController.getMainView().isAttachedToWindow());
        return activity;
    }

    /** As startHome, but the host Activity is only set up; the test starts the SDK itself. */
    public static Activity setUp(ApiServer server, Object... settings) {
        Application application = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(AppConfig.META_API_URL, server.getUrl());
        // Settings are read in pairs, so there must be an even number of them. ("SIGN_IN_MEMBER",
        // "bob") becomes the string com.naver.glink.SIGN_IN_MEMBER = "bob".
        for (int i = 0; i < settings.length; i += 2) {
            Object value = settings[i + 1];
            String key = "com.naver.glink." + settings[i];
            if (value instanceof Integer) {
                metaData.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                metaData.putBoolean(key, (Boolean) value);
            } else {
                // Any value that is not an Integer or a Boolean is cast to String, and other types
                // throw ClassCastException.
                metaData.putString(key, (String) value);
            }
        }
        // The whole metadata bundle is replaced, so no setting from an earlier test carries over.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData = metaData;
        // The SDK's state is static: as in a new process, an earlier test's window, session, kept
        // answers and live alarm go, and the settings are read anew.
        AppSdk.close(application);
        // Lets the work that close posted run before the SDK starts again.
        idle(100);
        AppSdk.initialize(application);
        try {
            // The static session is cleared through reflection, so no earlier sign-in carries
            // over.
            Field session = AppSdk.class.getDeclaredField("session");
            session.setAccessible(true);
            session.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CafeRequests.reset();
        // The alarm is paused first and its listener then removed, so no alarm from an earlier
        // test fires.
        LiveAlarmHelper.pauseAlarmAndRegister(application, false);
        LiveAlarmHelper.unregisterAlarmListener();
        // Each call builds a new host Activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper, the clock advancing, until done (10 s at most); server answers arrive meanwhile. */
    public static boolean runUntil(BooleanSupplier done) {
        // The deadline is on the wall clock: 10000 ms of real time, whatever the looper's clock
        // does.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            // Moves the looper's clock 20 ms, then sleeps 10 ms of real time so that server
            // answers on other threads can arrive.
            idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt it gives up with the flag restored, as if it had timed out.
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper for this many milliseconds of the clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap, then time enough that the next tap is not taken for a double tap. */
    public static void tap(View view) {
        view.performClick();
        // 700 ms of looper time after each tap.
        idle(700);
    }

    public static void type(EditText editText, String text) {
        editText.requestFocus();
        editText.setText(text);
        idle(100);
    }

    /** The SDK's main window. */
    public static View main() {
        return MainViewController.getMainView();
    }

    /**
     * Taps the tab of the type once the tab bar is built. The replacement server's cafe and lounges
     * offer streaming, so the bar holds the streaming tab.
     */
    public static void tapTab(Tab.Type type) {
        List<Tab.Type> types = TabsHelper.getTabTypes(true);
        ViewGroup tabBar = (ViewGroup) main().findViewById(R.id.tabs_view);
        // Waits until the bar holds a child for each tab type. The type must be among them, or
        // indexOf gives -1 and no tab is found.
        runUntil(() -> tabBar.getChildCount() == types.size());
        tap(tabBar.getChildAt(types.indexOf(type)));
    }

    /** The page on top in the tabs' area: the last one shown there. */
    public static View page() {
        ViewGroup contents = (ViewGroup) main().findViewById(R.id.tab_contents);
        // The search runs from the last child back, skipping pages that are hidden or gone.
        for (int i = contents.getChildCount() - 1; i >= 0; i--) {
            if (contents.getChildAt(i).getVisibility() == View.VISIBLE) {
                return contents.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of a list that holds the view. */
    public static View rowOf(View view) {
        View row = view;
        // Climbs until the parent is an AdapterView, so the view must lie inside a list row.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A tap on the list row that holds the view. */
    public static void tapRow(View view) {
        View row = rowOf(view);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Passes the row's position and id as a real tap on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(700);
    }

    /** The window of the dialog shown last (the main window, or one over it). */
    public static View topWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null until some dialog has been shown.
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    /** The shown views under root that match, in layout order. */
    public static List<View> findAll(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        collect(root, match, found);
        return found;
    }

    /** The first shown view under root whose text is this text, or null. */
    public static View findText(View root, String text) {
        // contentEquals compares characters only, so styled text also matches.
        List<View> found = findAll(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Waits until a shown view under the root's current content has this text, and returns it. */
    public static View waitForText(java.util.function.Supplier<View> root, String text) {
        View[] found = new View[1];
        // The root is fetched again on every pass because the window may change meanwhile. On
        // timeout the result is null.
        runUntil(() -> root.get() != null && (found[0] = findText(root.get(), text)) != null);
        return found[0];
    }

    /**
     * Asks the replacement server directly, as another member or the test itself would, and
     * returns the answer's body (JSON). accessToken may be null; form is "key=value&..." or null.
     */
    public static String request(ApiServer server, String method, String path, String accessToken, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Error answers (400 and up) are read from the error stream, so their body is returned
            // instead of an exception thrown.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The delimiter "\\A" makes the whole stream one token. An empty body gives "".
            try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), match, found);
            }
        }
    }

    /** A pull on the list's top, as the user asks for a refresh: the spinner shows and the screen reloads. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        // setRefreshing shows the spinner but does not call the listener, so the listener is
        // called through reflection.
        layout.setRefreshing(true);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle(100);
    }
}
