package com.naver.plug.cafe.ui.streaming.camera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.ParentDialogFragment;
import com.naver.plug.cafe.util.DisplayUtils;

/**
 * Small non-focusable window in the top right corner that shows the streamer's self camera while
 * a broadcast runs. No camera device is driven here: the window shows a plain stand-in view where
 * the preview goes.
 */
public class CameraFragment extends ParentDialogFragment {

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base class builds the dialog; only its window behaviour is changed here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The preview stays up while the user plays, so outside touches never dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // RIGHT rather than END keeps the preview on the right in right-to-left layouts too,
            // hence the suppressed lint warning.
            window.setGravity(Gravity.RIGHT | Gravity.TOP);
            // Touches and keys outside the preview reach the window underneath.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog fragment adds the view itself, so it is not attached to the container.
        return inflater.inflate(R.layout.fragment_self_camera, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 90 x 160 dp, 8 dp in from the top right corner.
        int margin = DisplayUtils.dpToPx(8.0F);
        // This runs on every start, once the dialog's window exists.
        setBounds(margin, margin, DisplayUtils.dpToPx(90.0F), DisplayUtils.dpToPx(160.0F));
    }
}
