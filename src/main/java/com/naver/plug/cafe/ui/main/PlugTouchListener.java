/*
 * Forwards each touch on the plug view to TransparentSeekBarController.dispatchTouch, along with
 * the activity captured at creation.
 */
package com.naver.plug.cafe.ui.main;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class PlugTouchListener implements View.OnTouchListener {

    private final TransparentSeekBarController owner;

    private final Activity activity;

    private PlugTouchListener(TransparentSeekBarController owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public static View.OnTouchListener create(TransparentSeekBarController owner, Activity activity) {
        return new PlugTouchListener(owner, activity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.dispatchTouch(activity, event);
        // Returning true consumes the touch, so the view's own click handling never sees it
        // through this path.
        return true;
    }
}
