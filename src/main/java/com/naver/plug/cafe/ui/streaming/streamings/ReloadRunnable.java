package com.naver.plug.cafe.ui.streaming.streamings;

/**
 * Runnable that asks the fragment to load the next page of VODs when it is run.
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
        fragment.loadMoreVods();
    }
}
