/*
 * A Runnable that, when run, hands its SortMenuListener and the sort button's TextView to the
 * static SortMenuListener.sortByAccuracy, which does the work; instances come from create.
 */
package com.naver.plug.moot.ui.articles;

import android.widget.TextView;

/**
 * The sort chooser's "accuracy" entry.
 */
final class AccuracySortAction implements Runnable {
    private final SortMenuListener listener;
    private final TextView textView;

    private AccuracySortAction(SortMenuListener listener, TextView textView) {
        this.listener = listener;
        this.textView = textView;
    }

    static Runnable create(SortMenuListener listener, TextView textView) {
        return new AccuracySortAction(listener, textView);
    }

    @Override
    public void run() {
        SortMenuListener.sortByAccuracy(listener, textView);
    }
}
