/*
 * After each layout change, this listener sets the controller's shared offset point to the view's
 * top-left position on screen. dispatchTouch reads that offset when it shifts forwarded touches.
 */
package com.naver.plug.cafe.ui.main;

import android.view.View;

final class LayoutChangeListener implements View.OnLayoutChangeListener {

    private final TransparentSeekBarController owner;

    private LayoutChangeListener(TransparentSeekBarController owner) {
        this.owner = owner;
    }

    public static View.OnLayoutChangeListener create(TransparentSeekBarController owner) {
        return new LayoutChangeListener(owner);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // getLocationOnScreen fills index 0 with x and index 1 with y, in screen pixels.
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        owner.offset.x = locations[0];
        owner.offset.y = locations[1];
    }
}
