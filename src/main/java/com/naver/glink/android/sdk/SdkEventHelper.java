package com.naver.glink.android.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK tells the host app: an article posted, a cafe joined, a banner's app scheme, a
 * finished broadcast's counts and the time spent watching one. Events wait until the SDK window
 * steps aside ({@link #dispatch()}, run when the main window refreshes), so the game is showing
 * when it acts on them; an app scheme is handed over at once.
 */
public class SdkEventHelper {

    /** The host app's listener. */
    public interface Listener {
        void onArticlePosted(int menuId, int imageCount, int videoCount);

        void onJoined();

        void onAppSchemeClicked(String appScheme);

        void onUploadStats(int viewCount, int likeCount);

        void onWatchedDuration(int seconds);
    }

    private interface Event {
        void sendTo(Listener listener);
    }

    /**
     * Waiting events, oldest first. The list is static, so the events outlive the screens that
     * queue them.
     */
    private static final List<Event> pending = new ArrayList<>();
    private static Listener listener;

    private SdkEventHelper() {
    }

    /** Set by the host app; null stops the events. */
    public static void setListener(Listener listener) {
        SdkEventHelper.listener = listener;
    }

    /** Hands the waiting events to the host in the order they happened; without a listener they are dropped. */
    public static void dispatch() {
        // Copied and cleared before sending, so an event that a listener queues while handling
        // another waits for the next dispatch() instead of changing the list being iterated.
        List<Event> events = new ArrayList<>(pending);
        pending.clear();
        if (listener == null) {
            return;
        }
        for (Event event : events) {
            event.sendTo(listener);
        }
    }

    public static void notifyArticlePosted(final int menuId, final int imageCount, final int videoCount) {
        pending.add(host -> host.onArticlePosted(menuId, imageCount, videoCount));
    }

    public static void notifyJoined() {
        pending.add(Listener::onJoined);
    }

    /** A banner asked for one of the host app's screens, e.g. "game://shop/123". */
    public static void openScheme(final String appScheme) {
        pending.add(host -> host.onAppSchemeClicked(appScheme));
        // Also sends every other waiting event, with those queued earlier going first.
        dispatch();
    }

    public static void sendUploadStats(final int viewCount, final int likeCount) {
        pending.add(host -> host.onUploadStats(viewCount, likeCount));
    }

    public static void trackDuration(final int seconds) {
        pending.add(host -> host.onWatchedDuration(seconds));
    }
}
