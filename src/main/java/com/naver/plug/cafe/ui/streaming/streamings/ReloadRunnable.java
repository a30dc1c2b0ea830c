package com.naver.plug.cafe.ui.streaming.streamings;

/**
 * Runnable that re-sorts the fragment's VODs by newest when it is run.
 */
final class ReloadRunnable implements Runnable {
    private final StreamingsFragmentView fragment;

    private ReloadRunnable(final StreamingsFragmentView fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final StreamingsFragmentView fragment) {
        return new ReloadRunnable(fragment);
    }

    @Override
    public void run() {
        StreamingsFragmentView.sortByNewest(fragment);
    }
}
