package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * A vertical layout of a header (first child) above content (last child) that listens to the
 * scrolling of the lists inside the content. With nested scrolling on, scrolling a list down
 * first slides the header out of sight, and scrolling back up past the list's top brings it back.
 * A sticky view can be pinned at the top, above everything else.
 */
public class ScrollListenerLayout extends LinearLayout {
    private boolean enable;
    private boolean nestedScrollEnable;
    private View stickyView;

    /** Lets every list inside pass its scrolling up here; lists added later are caught too. */
    private final ViewTreeObserver.OnGlobalLayoutListener nestedScrollingEnabler =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on every layout pass while on, so lists added after the call are
                    // enabled too.
                    enableNestedScrolling(ScrollListenerLayout.this);
                }
            };

    public ScrollListenerLayout(Context context) {
        this(context, null);
    }

    public ScrollListenerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollListenerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** Whether the layout follows scrolling at all. */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Whether the header slides with the scrolling of the lists inside. */
    public void setNestedScrollEnable(boolean nestedScrollEnable) {
        this.nestedScrollEnable = nestedScrollEnable;
        // Removing first keeps at most one registration; turning off leaves lists already enabled
        // as they are.
        getViewTreeObserver().removeOnGlobalLayoutListener(nestedScrollingEnabler);
        if (nestedScrollEnable) {
            getViewTreeObserver().addOnGlobalLayoutListener(nestedScrollingEnabler);
            enableNestedScrolling(this);
        }
        requestLayout();
    }

    private static void enableNestedScrolling(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                // The search stops at a list and does not look inside it.
                child.setNestedScrollingEnabled(true);
            } else if (child instanceof ViewGroup) {
                enableNestedScrolling((ViewGroup) child);
            }
        }
    }

    /** Pins the view at the top of the layout. */
    public void attachStickyView(View view) {
        stickyView = view;
        // At index 0 the sticky view becomes the first child, which getCollapsibleHeight takes as
        // the header.
        addView(view, 0);
    }

    /** Takes the pinned view away; a view that is not the pinned one is left alone. */
    public void detachStickyView(View view) {
        if (view != null && view == stickyView) {
            removeView(view);
            stickyView = null;
        }
    }

    public boolean hasStickyView() {
        return stickyView != null;
    }

    /** Brings the header fully back into sight. */
    public void reset() {
        // A scrollY of 0 is the state with nothing slid away.
        scrollTo(0, 0);
    }

    /** How far the header can slide away: its height, when there is a header to slide. */
    private int getCollapsibleHeight() {
        // With one child the header and content would be the same view, so nothing collapses.
        if (!nestedScrollEnable || getChildCount() < 2) {
            return 0;
        }
        return getChildAt(0).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content is made taller by the header's height, so when the header has slid away the
        // content still reaches the bottom.
        int collapsible = getCollapsibleHeight();
        if (collapsible > 0) {
            View content = getChildAt(getChildCount() - 1);
            // A 100px header over 500px content makes the content 600px, measured exactly.
            content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight() + collapsible, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are taken, and only when both flags are on.
        return enable && nestedScrollEnable && (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Scrolling down: the header goes before the list moves.
        if (dy > 0 && getScrollY() < getCollapsibleHeight()) {
            // Scrolled 80 of a 100px header with dy 50: the layout takes 20 and the list gets the
            // other 30.
            int step = Math.min(dy, getCollapsibleHeight() - getScrollY());
            scrollBy(0, step);
            consumed[1] = step;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Scrolling up past the list's top: what the list could not take brings the header back.
        if (dyUnconsumed < 0 && getScrollY() > 0) {
            // Scrolled 40 with 60 unconsumed upward: only 40 is taken, leaving the scroll at 0.
            scrollBy(0, Math.max(dyUnconsumed, -getScrollY()));
        }
    }
}
