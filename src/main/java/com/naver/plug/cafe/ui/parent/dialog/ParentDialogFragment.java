/*
 * Shows a DialogFragment as a transparent, undimmed, full-screen window with no title that callers
 * can move and resize through setBounds. The fragment is registered with the event bus only
 * between onResume and onPause. Subclasses can override onDialogBackPressed to act on the back key
 * before the dialog's normal back handling runs.
 */
package com.naver.plug.cafe.ui.parent.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.bus.BusHelper;

public class ParentDialogFragment extends DialogFragment {

    @SuppressLint("RtlHardcoded")
    public void setBounds(int x, int y, int width, int height) {
        // Returns silently before the dialog exists or when it has no window.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams params = win.getAttributes();

        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;

        // Assigning params alone does not change the window; updateViewLayout applies the new
        // position and size.
        win.getWindowManager().updateViewLayout(win.getDecorView(), params);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // The hook runs first, and the dialog's default back handling still runs
                // afterwards.
                onDialogBackPressed();
                super.onBackPressed();
            }
        };

        Window window = dialog.getWindow();
        if (window != null) {
            // Window features must be requested before the dialog gets its content, so this
            // happens here at creation.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setDimAmount(0);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.multimedia_dialog_anim);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        return dialog;
    }

    @Override
    public void onPause() {
        // Unregistering before super and registering after super keeps the fragment on the bus
        // only while it is resumed.
        BusHelper.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusHelper.register(this);
    }

    // Called before the dialog handles the back key.
    public void onDialogBackPressed() {

    }

    public void expandToScreen() {
        Point screenSize = AppSdk.getConfig().getScreenSize();
        // Places the window at 0,0 with a width that fills the parent and a height one pixel less
        // than the screen height.
        setBounds(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, screenSize.y - 1);
    }
}
