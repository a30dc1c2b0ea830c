/*
 * Lays out every adapter item in one row and scrolls the row by changing scrollX, which stays
 * within zero and the content width minus the view width. A data change only sets a flag; the next
 * measure rebuilds all children from the adapter, and layout places them left to right with
 * dividerWidth between them and records the content width. Touch handling runs in two stages: the
 * intercept step hands a gesture to the list once it moves sideways past the touch slop.
 * onTouchEvent then drags the row, starts a fling that computeScroll advances each frame, or
 * clicks the item under the finger when the gesture was not a drag. The scroll-state listener
 * hears only changes of state.
 */
package com.naver.plug.cafe.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list laid out in one row that scrolls sideways by drag and fling. Every adapter item is made
 * at once (it is meant for short strips); a tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /** Hears the list start and stop scrolling. */
    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    /** Sees every touch event that reaches the list, before the list handles it. */
    public interface OnCustomTouchEvent {
        void onTouchEvent(MotionEvent event);
    }

    /**
     * Runs flings only; computeScroll reads its position each frame and applies it through the
     * clamp.
     */
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private ListAdapter adapter;
    private int dividerWidth;
    /**
     * Set by setAdapter and by the data observer; cleared by fillChildren once the children have
     * been rebuilt.
     */
    private boolean dataChanged;
    /**
     * Width of the whole row including both paddings, recorded at each layout; it is the upper
     * bound for scrolling.
     */
    private int contentWidth;

    private OnScrollStateChangedListener onScrollStateChangedListener;
    private OnCustomTouchEvent onCustomTouchEvent;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    private VelocityTracker velocityTracker;
    /**
     * downX is where the touch began and is used for the slop test; lastX is the x of the last
     * drag step applied to the scroll.
     */
    private float downX;
    private float lastX;
    private boolean dragging;

    /**
     * A change and an invalidation are handled alike: the flag makes the next measure rebuild
     * every child.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** The gap between two items, in pixels. */
    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        requestLayout();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.onScrollStateChangedListener = listener;
    }

    public void setOnCustomTouchEvent(OnCustomTouchEvent onCustomTouchEvent) {
        this.onCustomTouchEvent = onCustomTouchEvent;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is unregistered from the old adapter first, so its changes no longer
        // relayout this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // A new adapter always starts at the left end of the row.
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at the position is at the left edge, as far as the row allows. */
    @Override
    public void setSelection(int position) {
        // The position is checked against the children, which match the adapter only after the
        // next measure has rebuilt them. A child's left edge is in content coordinates, so
        // scrolling to it brings the item to the left edge; near the end the clamp stops the
        // scroll short.
        if (position >= 0 && position < getChildCount()) {
            scrollToClamped(getChildAt(position).getLeft());
        }
    }

    /** Makes a child per adapter item when the data changed. */
    private void fillChildren() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        // Every view is made anew with a null convertView, so nothing is recycled between
        // rebuilds.
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Items with no layout params take their content's width and the full row height.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillChildren();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = 0;
        // When the list has an exact height, each child is given exactly that height minus the
        // vertical padding; otherwise children choose their own height.
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Only a positive pixel width is imposed. MATCH_PARENT and WRAP_CONTENT are negative
            // constants, so both leave the child free to measure its own width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // With no exact height, the row is as tall as its tallest child plus padding, resolved
        // against the spec. The width always takes the spec's size, whatever its mode.
        int height = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // For example, with left padding 10, two items 100 wide and a divider of 8, the items span
        // 10–110 and 118–218. No gap follows the last item, so x ends at 218 and the right padding
        // is added to it.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + (i < getChildCount() - 1 ? dividerWidth : 0);
        }
        contentWidth = x + getPaddingRight();
        // A shorter list after a data change may leave the row scrolled past its end.
        scrollToClamped(getScrollX());
    }

    private int getMaxScrollX() {
        // For example, content 500 wide in a 300-wide view gives 200; content narrower than the
        // view gives 0, so it cannot scroll.
        return Math.max(0, contentWidth - getWidth());
    }

    private void scrollToClamped(int x) {
        // The vertical scroll is always reset to 0.
        scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (scrollState != state) {
            scrollState = state;
            if (onScrollStateChangedListener != null) {
                onScrollStateChangedListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener sees every event, including those a child goes on to consume.
        if (onCustomTouchEvent != null) {
            onCustomTouchEvent.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The tracker is obtained lazily on the first event of a gesture and released in endTouch.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /** Takes the gesture from a child as soon as the finger has moved sideways past the slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                // A touch-down stops a running fling. The method returns false so the down still
                // reaches the children.
                scroller.forceFinished(true);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returning true sends the rest of the gesture to onTouchEvent. Because dragging
                // and lastX are already set, scrolling starts from this point and does not jump
                // back over the slop distance.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                scroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // This test covers gestures that no child took on touch-down, where onTouchEvent
                // receives the moves directly without an intercept.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (dragging) {
                    // Moving the finger left scrolls forward: with lastX at 200 and the finger at
                    // 170, scrollX grows by 30.
                    scrollToClamped(getScrollX() + (int) (lastX - event.getX()));
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The velocity is in pixels per second, capped at the platform maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The velocity is negated because a finger moving right should scroll back
                        // toward the start. The fling is bounded by 0 and the maximum scroll, so
                        // it stops at either end.
                        scroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollX(), 0, 0);
                        setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
                        postInvalidateOnAnimation();
                    } else {
                        setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                    }
                } else {
                    // A gesture that never passed the slop counts as a tap on the item under the
                    // finger.
                    performClickAt(event.getX());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Clicks the item under the x position (in view coordinates), if any. */
    private void performClickAt(float x) {
        // The tap is converted to content coordinates: with scrollX 150, a tap at x 40 becomes
        // 190, which lies in an item spanning 118–218.
        float contentX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame of a fling applies the scroller's position and asks for another frame. Once
        // the scroller is done, a state still at FLING drops to idle.
        if (scroller.computeScrollOffset()) {
            scrollToClamped(scroller.getCurrX());
            postInvalidateOnAnimation();
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }
}
