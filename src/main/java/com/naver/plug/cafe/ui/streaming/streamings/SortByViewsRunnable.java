package com.naver.plug.cafe.ui.streaming.streamings;

/**
 * Runnable that re-sorts the fragment's VODs by view count when it is run.
 */
final class SortByViewsRunnable implements Runnable {
    private final StreamingsFragmentView fragment;

    private SortByViewsRunnable(final StreamingsFragmentView fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final StreamingsFragmentView fragment) {
        return new SortByViewsRunnable(fragment);
    }

    @Override
    public void run() {
        StreamingsFragmentView.sortByViews(fragment);
    }
}
