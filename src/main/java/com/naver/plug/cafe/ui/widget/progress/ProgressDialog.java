/*
 * Shows one non-cancelable dialog that holds only a spinner, on a transparent window over an
 * Activity, and takes it down on dismiss.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A modal spinner shown over an Activity while a request runs.
 */
public class ProgressDialog {
    private Dialog dialog;

    public void show(Activity activity) {
        // A second show while a dialog is held does nothing, so a single dismiss ends it.
        if (activity.isFinishing() || dialog != null) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, so a later show can build a new
            // one.
            dialog = null;
        }
    }
}
