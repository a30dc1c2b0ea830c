/*
 * Supplies one shared click listener whose onClick does nothing, so a view can be made clickable
 * without any click action.
 */
package com.naver.plug.cafe.ui.main;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {

    private static final EmptyClickListener instance = new EmptyClickListener();

    private EmptyClickListener() {

    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {

    }
}
