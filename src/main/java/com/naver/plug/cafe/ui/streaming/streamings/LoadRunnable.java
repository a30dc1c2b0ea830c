package com.naver.plug.cafe.ui.streaming.streamings;

/**
 * Runnable that asks the fragment to load the next page of live streamings when it is run.
 */
final class LoadRunnable implements Runnable {
    private final StreamingsFragmentView fragment;

    private LoadRunnable(final StreamingsFragmentView fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final StreamingsFragmentView fragment) {
        return new LoadRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.loadMoreStreamings();
    }
}
