package com.naver.plug.cafe.ui.streaming.streamings;

/**
 * Runnable that re-sorts the fragment's VODs by view count when it is run.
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
        StreamingsFragmentView.sortByViews(fragment);
    }
}
