package com.naver.plug.cafe.util;

import android.view.KeyEvent;

/**
 * Key event tests.
 */
public class KeyEventUtil {

    private KeyEventUtil() {
    }

    /**
     * True once per press of the back key: on its release. The key-down of the same press is not
     * counted, so one press never acts twice.
     */
    public static boolean isBackPressed(KeyEvent event) {
        // Any other key gives false, and so does a back key-down, including its long-press
        // repeats.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
    }
}
