/*
 * Shows a full-width dialog at the bottom of the screen where the user picks resolution, quality
 * and microphone, and hands the choice to a listener as a RecordSettings. A caller creates it with
 * newInstance, sets a listener with setListener, then shows it. On OK it first requires storage
 * write permission, builds settings from the radio selections, notifies the listener and
 * dismisses. Cancelling, by button or system cancel, calls AppSdk.apply with the current value
 * instead of notifying anyone.
 */
package com.naver.plug.cafe.ui.record;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.PermissionHelper;

public class RecordSettingDialog extends DialogFragment {

    /**
     * Kept only in memory and not saved to instance state, so it is null after the fragment is
     * recreated; see onViewStateRestored.
     */
    private OnSettingListener listener;

    public interface OnSettingListener {
        void onSettingsChosen(RecordSettings settings);
    }

    @Override
    public void onCancel(DialogInterface di) {
        // A system cancel, such as the back key, ends here with the same AppSdk.apply call as the
        // Cancel button.
        AppSdk.apply(AppSdk.getCurrent());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before content is set on the window, which happens
        // later when the view from onCreateView is attached; the transparent background leaves
        // only the inflated layout visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_record_setting_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attributes are changed in onStart because the dialog window exists by then; bottom
        // gravity with MATCH_PARENT width makes a full-width sheet.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setWindowAnimations(R.style.record_setting_anim);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View btnOK = view.findViewById(R.id.record_setting_ok);
        View btnCancel = view.findViewById(R.id.record_setting_cancel);
        final RadioGroup qualityGroup = (RadioGroup) view.findViewById(R.id.setting_quality_radio_group);
        final RadioGroup resolutionGroup = (RadioGroup) view.findViewById(R.id.setting_resolution_radio_group);
        final RadioButton micOn = (RadioButton) view.findViewById(R.id.record_setting_mic_on);
        final RadioButton micOff = (RadioButton) view.findViewById(R.id.record_setting_mic_off);

        // The microphone starts as on each time the view is created.
        micOn.setChecked(true);
        micOff.setChecked(false);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage write permission the rationale is shown with request code 8090
                // and the dialog closes with no settings delivered.
                if (!PermissionHelper.hasPermissions(getActivity(), new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    PermissionHelper.showPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.record_permission_error),
                            8090);
                    RecordSettingDialog.this.dismiss();
                    return;
                }

                // With no listener the selection is discarded, but the dialog still dismisses.
                if (listener != null) {
                    RecordSettings settings = new RecordSettings(
                            getResolutionFromRadio(resolutionGroup),
                            getBitrateFromRadio(qualityGroup),
                            micOn.isChecked());
                    listener.onSettingsChosen(settings);
                }
                RecordSettingDialog.this.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain dismiss does not trigger onCancel, so the Cancel button makes the
                // AppSdk.apply call itself.
                dismiss();
                AppSdk.apply(AppSdk.getCurrent());
            }
        });

        AppSdk.getTheme().applyThemeColor(micOn);
        AppSdk.getTheme().applyThemeColor(micOff);
        AppSdk.getTheme().applyThemeBackground(btnOK, true, 2);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && listener == null) {
            // restored without a listener: nobody can receive the chosen settings, so close
            dismiss();
        }
    }

    /**
     * Maps the checked resolution button to one of the RESOLUTION_ constants; any other id returns
     * the initial value unchanged.
     */
    private int getResolutionFromRadio(RadioGroup resolutionGroup) {
        int resolution = RecordSettings.BITRATE_DEFAULT;
        int id = resolutionGroup.getCheckedRadioButtonId();
        if (id == R.id.rb_resolution_360) {
            resolution = RecordSettings.RESOLUTION_360;
        } else if (id == R.id.rb_resolution_480) {
            resolution = RecordSettings.RESOLUTION_480;
        } else if (id == R.id.rb_resolution_720) {
            resolution = RecordSettings.RESOLUTION_720;
        }
        return resolution;
    }

    /**
     * Arguments are empty; the listener must be set separately with setListener before the dialog
     * is shown.
     */
    public static RecordSettingDialog newInstance() {
        Bundle args = new Bundle();
        RecordSettingDialog fragment = new RecordSettingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Standard and any unmatched id both give BITRATE_DEFAULT; the result is a base rate that
     * RecordSettings scales by resolution.
     */
    private int getBitrateFromRadio(RadioGroup qualityGroup) {
        int bitrate = RecordSettings.BITRATE_DEFAULT;
        int id = qualityGroup.getCheckedRadioButtonId();
        if (id == R.id.rb_quality_low) {
            bitrate = RecordSettings.BITRATE_LOW;
        } else if (id == R.id.rb_quality_std) {
            bitrate = RecordSettings.BITRATE_DEFAULT;
        } else if (id == R.id.rb_quality_high) {
            bitrate = RecordSettings.BITRATE_HIGH;
        }

        return bitrate;
    }

    public void setListener(OnSettingListener listener) {
        this.listener = listener;
    }
}
