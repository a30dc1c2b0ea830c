/*
 * A touch callback bound to one MootArticlesMainFragmentView. On every touch event of the
 * HorizontalListView it calls the static MootArticlesMainFragmentView.onPopularTouch with only the
 * view; the MotionEvent is not passed on.
 */
package com.naver.plug.moot.ui.articles;

import android.view.MotionEvent;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

/**
 * Any touch on the popular strip keeps its parents from taking the gesture.
 */
final class PopularTouchListener implements HorizontalListView.OnCustomTouchEvent {
    private final MootArticlesMainFragmentView view;

    private PopularTouchListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    static HorizontalListView.OnCustomTouchEvent create(MootArticlesMainFragmentView view) {
        return new PopularTouchListener(view);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        MootArticlesMainFragmentView.onPopularTouch(view);
    }
}
