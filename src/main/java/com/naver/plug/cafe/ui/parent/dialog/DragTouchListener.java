/*
 * Lets a touch on a view drag a dialog's window around the screen, and reports a tap when the
 * window was not moved. A Builder, obtained with forDialog, holds the window, a click listener, a
 * drag switch for each axis and a margin. attachTo installs a listener that reads these settings
 * on every event. On ACTION_DOWN each gesture records where the finger sits relative to the
 * window's x/y. On ACTION_MOVE it moves the window, but only once the gesture has lasted past the
 * delay. On UP or CANCEL it resets its flags.
 */
package com.naver.plug.cafe.ui.parent.dialog;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.AppSdk;

public class DragTouchListener implements View.OnTouchListener {

    /**
     * Collects the settings. attachTo does nothing when the window or the view is null, so a
     * dialog without a window gets no listener.
     */
    public static class Builder {

        private final Window window;
        private View.OnClickListener clickListener;
        private boolean draggableX = true;
        private boolean draggableY = true;
        /**
         * Zero turns clamping off in clampPosition. Any other value keeps the window that many
         * pixels inside the screen edges.
         */
        private int margin;

        private Builder(Window window) {
            this.window = window;
        }

        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setDraggableY(boolean draggableY) {
            this.draggableY = draggableY;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setDraggableX(boolean draggableX) {
            this.draggableX = draggableX;
            return this;
        }

        public void attachTo(View parentView) {
            if (window == null || parentView == null) {
                return;
            }

            parentView.setOnTouchListener(new DragTouchListener(this));
        }
    }

    /**
     * A gesture no older than this never moves the window, so a short press always ends as a
     * click.
     */
    private static final int DRAG_DELAY_MS = 250;

    private final Builder builder;
    private final PointF touchOffset = new PointF();
    /**
     * Set once a gesture is older than DRAG_DELAY_MS; cleared on UP and CANCEL.
     */
    private boolean dragging;
    /**
     * Set after the window has actually been moved. An UP with this still false is treated as a
     * click.
     */
    private boolean moved;

    public static Builder forDialog(Dialog dialog) {
        return new Builder(dialog.getWindow());
    }

    /**
     * Uses the touched view's size, not the window's. For example, a screen width of 1080, a view
     * width of 200 and a margin of 20 give maxX 860, so x 900 becomes 860 and x 5 becomes 20.
     */
    private Point clampPosition(View view, int x, int y) {
        if (builder.margin == 0) {
            return new Point(x, y);
        }

        int maxX = AppSdk.getConfig().getScreenSize().x - (view.getWidth() + builder.margin);
        int maxY = AppSdk.getConfig().getScreenSize().y - (view.getHeight() + builder.margin);

        int clampedX = Math.min(Math.max(x, builder.margin), maxX);
        int clampedY = Math.min(Math.max(y, builder.margin), maxY);

        return new Point(clampedX, clampedY);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (builder.window == null) {
            return false;
        }
        // Checked on every event, so the flag turns true on whichever event first arrives after
        // the delay. Down time is the time of this gesture's ACTION_DOWN.
        if ((event.getEventTime() - event.getDownTime()) > DRAG_DELAY_MS) {
            dragging = true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                WindowManager.LayoutParams params = builder.window.getAttributes();
                // Keeps the grabbed point of the window under the finger. For example, a raw x of
                // 500 with a window x of 300 gives an offset of 200, so a later move to 650 places
                // the window at 450.
                touchOffset.x = event.getRawX() - params.x;
                touchOffset.y = event.getRawY() - params.y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(v, (int) (event.getRawX() - touchOffset.x), (int) (event.getRawY() - touchOffset.y));
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!moved && builder.clickListener != null) {
                    builder.clickListener.onClick(v);
                }
                dragging = false;
                moved = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                moved = false;
                break;
        }
        // Every event is consumed, so the view's own onTouchEvent never runs for it.
        return true;
    }

    private DragTouchListener(Builder builder) {
        this.builder = builder;
    }

    private void moveTo(View view, int x, int y) {
        applyPosition(clampPosition(view, x, y));
        moved = true;
    }

    private void applyPosition(Point point) {
        WindowManager.LayoutParams params = builder.window.getAttributes();
        // A disabled axis keeps its current value, and the clamped value for that axis is dropped.
        if (builder.draggableX) {
            params.x = point.x;
        }
        if (builder.draggableY) {
            params.y = point.y;
        }
        // Changing params alone does not move the window; updateViewLayout applies them now.
        builder.window.getWindowManager().updateViewLayout(builder.window.getDecorView(), params);
    }
}
