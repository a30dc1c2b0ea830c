/*
 * Click listener for the minimized player's control view. Each tap first restores the viewer
 * dialog from its minimized window, then runs the action it was created with; instances come only
 * from create.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    private final StreamingViewerDialog dialog;
    private final Runnable action;

    private ActionClickListener(StreamingViewerDialog dialog, Runnable action) {
        this.dialog = dialog;
        this.action = action;
    }

    public static View.OnClickListener create(StreamingViewerDialog dialog, Runnable action) {
        return new ActionClickListener(dialog, action);
    }

    @Override
    public void onClick(View v) {
        dialog.expandFromMinimized();
        action.run();
    }
}
