/*
 * Wraps a ChattingFragment and a fixed visibility flag into a Runnable whose run calls
 * updateLayout, so that the window resize can be posted to a view's queue and happen later.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

final class LayoutUpdateRunnable implements Runnable {

    public static Runnable create(ChattingFragment fragment, boolean visible) {
        return new LayoutUpdateRunnable(fragment, visible);
    }

    private final ChattingFragment fragment;
    private final boolean visible;

    private LayoutUpdateRunnable(ChattingFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        fragment.updateLayout(visible);
    }
}
