package com.naver.plug.cafe.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame that reports a tap only when the finger hardly moved between down and up, so a swipe
 * that starts on it (paging, scrolling) is not taken for a click.
 */
public class SmallTouchView extends FrameLayout {

    /** Hears a tap on the view. */
    public interface ClickListener {
        void onSmallClick();
    }

    /**
     * Scaled to the screen density. A move past this on either axis alone cancels the tap.
     */
    private final int touchSlop;
    private ClickListener clickListener;
    private float downX;
    private float downY;
    private boolean moved;

    public SmallTouchView(Context context) {
        this(context, null);
    }

    public SmallTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSmallClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // Taking DOWN is what brings the MOVE and UP that follow to this view; without it
                // no tap would ever be seen.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each axis is checked on its own, so the allowed area is a square. Once set,
                // moved stays true until the next DOWN.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Fires on UP only if nothing since DOWN went past the slop. With no listener the
                // tap is still taken, just not reported.
                if (!moved && clickListener != null) {
                    clickListener.onSmallClick();
                }
                return true;
            default:
                // A parent that takes over the gesture (a pager or a list) sends CANCEL: no tap.
                moved = true;
                return true;
        }
    }
}
