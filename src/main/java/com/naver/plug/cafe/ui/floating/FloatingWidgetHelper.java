package com.naver.plug.cafe.ui.floating;

import android.view.MotionEvent;
import android.view.View;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;

/**
 * The floating widget's button, and what hears the gestures made on the widget.
 */
public class FloatingWidgetHelper {

    /** Hears the gestures that WidgetFloatingLayout makes out of the touches on the widget. */
    public interface FloatingTouchListener {
        /** The finger stayed down long enough; called once per gesture. */
        void onLongPress();

        void onMove(MotionEvent event);

        void onRelease(MotionEvent event);

        /**
         * A release close to where the finger went down.
         *
         * @param x the widget's left edge, in screen pixels, had it followed the finger
         * @param y the widget's top edge, likewise
         */
        void onTap(MotionEvent event, int x, int y);
    }

    /**
     * Gives the button the widget's size and the theme colour. The button takes no touches itself,
     * so they all reach the widget, which tells taps, drags and long presses apart.
     */
    public static void setUpButton(View button) {
        int size = button.getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
        button.getLayoutParams().width = size;
        button.getLayoutParams().height = size;
        // The size is changed on the button's existing layout params, so the button must already
        // have them, for example from being inflated into a parent. Passing the params back to
        // setLayoutParams makes the new size get laid out.
        button.setLayoutParams(button.getLayoutParams());
        AppSdk.getTheme().applyTint(button, R.drawable.widget_floating_button);
        button.setClickable(false);
        button.setFocusable(false);
    }
}
