package com.naver.plug.cafe.util;

import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;

/**
 * Usage statistics: which screens are entered and which items are tapped. Each event is written to
 * the log under the tag "Jackpot", e.g. "scene STREAMING_DETAIL_VOD 1234" or
 * "click BANNER_PORTRAIT1_MAIN_BANNER 2".
 */
public class JackpotLogger {
    private static final Logger LOG = Logger.getLogger("Jackpot");

    private JackpotLogger() {
    }

    public static void logSceneEnter(JackpotEvent.SCENE_ENTER scene) {
        // Only the constant's name() is logged, so renaming a constant changes the logged text.
        LOG.log("scene " + scene.name());
    }

    /** The id names what the screen shows, such as an article or a stream. */
    public static void logSceneEnter(JackpotEvent.SCENE_ENTER scene, String id) {
        // A null id is logged as the word "null".
        LOG.log("scene " + scene.name() + " " + id);
    }

    public static void logClick(JackpotEvent.CLICK click) {
        LOG.log("click " + click.name());
    }

    /** The index is the position of the tapped item in its list. */
    public static void logClick(JackpotEvent.CLICK click, int index) {
        LOG.log("click " + click.name() + " " + index);
    }
}
