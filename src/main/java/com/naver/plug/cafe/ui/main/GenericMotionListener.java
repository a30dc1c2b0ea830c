/*
 * Passes a view's generic motion events, such as pointer or scroll input, to
 * TransparentSeekBarController.dispatchGenericMotion, along with the activity captured at
 * creation.
 */
package com.naver.plug.cafe.ui.main;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class GenericMotionListener implements View.OnGenericMotionListener {

    private final TransparentSeekBarController owner;
    private final Activity activity;

    private GenericMotionListener(TransparentSeekBarController owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public static View.OnGenericMotionListener create(TransparentSeekBarController owner, Activity activity) {
        return new GenericMotionListener(owner, activity);
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        owner.dispatchGenericMotion(activity, event);
        // Returning true marks every generic motion event as consumed once it has been forwarded.
        return true;
    }
}
