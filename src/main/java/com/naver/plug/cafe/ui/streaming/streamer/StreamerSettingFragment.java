/*
 * Shows the full-screen dialog that sets up a broadcast before it starts and controls it while it
 * runs. The StreamerSettings parcel from the arguments is the shared state: the toggles, the title
 * field and the resolution picker all write into it. isLiveMode is true while the settings report
 * not started, and it decides which controls appear and what the main button does. Before start,
 * the button checks the title and permissions, asks the server to check requirements, then hands
 * the settings to the streaming fragment. After start, the button ends the stream through
 * BroadcastStarter and moves on to the upload screen or the widget.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.PermissionDialogFragmentView;
import com.naver.plug.cafe.ui.parent.dialog.ParentDialogFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.ui.streaming.publish.PublishService;
import com.naver.plug.cafe.ui.widget.progress.ProgressDialog;
import com.naver.plug.cafe.ui.write.PermissionHelper;
import com.naver.plug.cafe.util.KeyboardUtil;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.ToggleListener;
import com.naver.plug.cafe.util.UrlOpener;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StreamerSettingFragment extends ParentDialogFragment {

    /**
     * Passed with every runtime permission request this fragment makes; onRequestPermissionsResult
     * does not compare it.
     */
    private static final int PERMISSION_REQUEST_CODE = 100000;

    /**
     * Read from the arguments in onCreate and package-visible so ResolutionRunnable can store the
     * picked resolution; every control in this dialog changes this one object.
     */
    StreamerSettings settings;

    private Button broadcastButton;

    /**
     * Package-visible so TitleEditorActionListener can hide the keyboard from this field.
     */
    EditText titleEdit;
    /**
     * Title update button, shown only after the broadcast has started; its text colour follows
     * isTitleValid.
     */
    private TextView titleUpdateView;

    /**
     * Streaming fragment that begins and stops the stream; before start it is added if absent,
     * after start it is only looked up.
     */
    private StreamingFragment streamController;


    /**
     * Sends the edited title for the running stream. settings.title is replaced only on success,
     * which makes isTitleValid false again because the field now equals the saved title, so the
     * update button turns grey. On failure the server's message is shown and the old title stays.
     */
    private void updateTitle() {
        // Captured once, so onSuccess stores exactly the text that was sent even if the field
        // changes while the request runs.
        final String title = getTitleText();
        StreamingApi.updateTitle(settings.streamingId,
                title).execute(getActivity(), new RequestListener() {
            @Override
            public void onFailure(PlugError plugError) {
                Toast.makeText(getActivity(), plugError.errorMessage,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Response response) {
                settings.title = title;
                updateButtonColor();
                Toast.makeText(getActivity(), R.string.live_title_update,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes without starting or ending anything. Before start, the whole streamer is closed and
     * the widget is reopened if newInstance asked for it. After start, only this dialog is
     * dismissed.
     */
    private void finishSetting() {
        // titleEdit stays null when onViewCreated returned early for a restored state, so the
        // keyboard is only hidden when the field exists.
        if (titleEdit != null) {
            KeyboardUtil.hide(getActivity(), titleEdit);
        }

        if (isLiveMode()) {
            StreamingManager.closeStreamer(getFragmentManager());

            if (shouldShowWidget()) {
                Glink.startWidget(getActivity());
            }
        } else {
            dismiss();
        }
    }

    private boolean shouldShowWidget() {
        // Flag stored by newInstance; Bundle.getBoolean yields false if the key is absent.
        return getArguments().getBoolean("com.naver.glink.ARG_SHOW_WIDGET");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rest of this class reads settings without null checks, so the fragment must be
        // created through newInstance.
        settings = getArguments().getParcelable("com.naver.glink.ARG_STREAMER_SETTINGS");

        // Before start, a streaming fragment must exist to receive beginStreaming, so it is added
        // when missing; once started, only the existing one is looked up.
        if (isLiveMode()) {
            streamController = StreamingManager.getOrAddStreamerFragment(getFragmentManager());
        } else {
            streamController = StreamingManager.findStreamerFragment(getFragmentManager());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState
    ) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to run before the dialog gets its content, which is why the
            // window is set up here and not later in the lifecycle.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // No dimming and a transparent background, so whatever lies behind the dialog shows
            // through unchanged.
            window.setDimAmount(0);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.multimedia_dialog_anim);
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN);

            WindowManager.LayoutParams attrs = window.getAttributes();
            // ORs the hidden-keyboard state into the existing soft input bits instead of replacing
            // them, so the keyboard does not open on its own when the dialog appears.
            attrs.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        }

        return dialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_streamer_setting, container, false);
    }

    @Override
    public void onPause() {
        // The bus subscription lasts only from onResume to onPause, so no events reach this
        // fragment while it is paused.
        BusHelper.unregister(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result that grants the camera, whatever the request code, rebuilds the self-camera
        // row so the enabled toggle replaces the disabled placeholder; denials change nothing.
        for (int i = 0, count = permissions.length; i < count; i++) {
            String permission = permissions[i];
            if (Manifest.permission.CAMERA.equals(permission) &&
                    grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                setupSelfCamera(getView());
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusHelper.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        expandToScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On recreation from saved state, no listeners are attached and titleEdit and
        // broadcastButton are left unset.
        if (savedInstanceState != null) {
            return;
        }

        view.findViewById(R.id.outside_view).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finishSetting();
            }
        });


        broadcastButton = (Button) view.findViewById(R.id.streamer_create_or_finish);
        // Before start the button reads as start and calls startBroadcast; after start it reads as
        // end and calls endBroadcast.
        broadcastButton.setText(isLiveMode() ?
                AppSdk.getString(R.string.live_broadcast_start) : AppSdk.getString(R.string.live_broadcast_end));
        broadcastButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (isLiveMode()) {
                    startBroadcast();
                } else {
                    endBroadcast();
                }
            }
        });

        // Cancel and share get listeners only when sharing is enabled, and share is hidden when
        // there is no link URL to share.
        if (AppSdk.isShareEnabled()) {
            view.findViewById(R.id.cancel).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    finishSetting();
                }
            });
            view.findViewById(R.id.streaming_share).setVisibility(
                    TextUtils.isEmpty(settings.linkUrl) ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.streaming_share).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    UrlOpener.shareUrl(getActivity(),
                            AppSdk.getString(R.string.share_url),
                            settings.linkUrl);
                }
            });
        }

        setupTitleInput(view);
        setupBroadcastOptions(view);

        adjustBodyHeight(view);

    }

    //----------------------------------------------------------------
    // broadcast options
    //----------------------------------------------------------------
    private void setupBroadcastOptions(View view) {
        // Before start only the resolution picker is shown; after start the chat and mic toggles
        // appear instead. The self-camera row is set up in both cases.
        if (isLiveMode()) {
            view.findViewById(R.id.resolution_layout).setVisibility(View.VISIBLE);

            TextView resolutionLayout = (TextView)
                    view.findViewById(R.id.streamer_video_resolution);
            // settings.resolution must be non-null here, since its display name is read directly.
            resolutionLayout.setText(settings.resolution.displayName);
            resolutionLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    showResolutionDialog((TextView) v);
                }
            });
        } else {
            final View chattingLayout = view.findViewById(R.id.chatting_layout);
            chattingLayout.setVisibility(View.VISIBLE);
            // The toggle starts from settings.chatVisible. The new state is published so the
            // chat view follows it.
            chattingLayout.setOnClickListener(new ToggleListener(settings.chatVisible) {
                @Override
                public void onToggle(boolean toggle) {
                    settings.chatVisible = toggle;
                    chattingLayout.setActivated(toggle);
                    new ChattingFragment.VisibilityEvent(toggle).publish();
                }
            });


            final View micLayout = view.findViewById(R.id.mic_layout);
            micLayout.setVisibility(View.VISIBLE);
            // The activated state mirrors audioEnabled from the start, so the row shows the
            // current mic state before any tap.
            micLayout.setActivated(settings.audioEnabled);
            micLayout.setOnClickListener(new ToggleListener(settings.audioEnabled) {

                private void setPublishMuted(boolean muted) {
                    PublishService.setMuted(getActivity(), muted);
                }

                @Override
                public void onToggle(boolean toggle) {
                    settings.audioEnabled = toggle;
                    micLayout.setActivated(toggle);
                    // Mic on means not muted, so the publisher gets the inverse of the toggle:
                    // toggle true sends muted false.
                    setPublishMuted((!toggle));
                }
            });
        }

        setupSelfCamera(view);
    }

    private void setupSelfCamera(View view) {
        final View selfCameraLayout = view.findViewById(R.id.self_camera_layout);
        // There are three outcomes. With selfCamera set and the camera permission held, the row
        // becomes an enabled toggle. With selfCamera set, the permission missing, Android 6.0 or
        // later and the broadcast not started, permissions are requested and the row is shown
        // disabled with preview off. Otherwise the row is left as the layout defines it.
        if (settings.selfCamera && AppSdk.hasPermission(Manifest.permission.CAMERA)) {
            selfCameraLayout.setVisibility(View.VISIBLE);
            selfCameraLayout.setEnabled(true);
            selfCameraLayout.setOnClickListener(new ToggleListener(settings.previewEnabled) {

                @Override
                public void onToggle(boolean toggle) {
                    // Before start, the toggle only records the choice for beginStreaming. After
                    // start, it shows or dismisses the self-camera view at once, and turning it on
                    // then needs the camera permission.
                    if (!isLiveMode()) {
                        boolean cancel = toggle && !checkPermissions(
                                Collections.singletonList(Manifest.permission.CAMERA));
                        // When the permission dialog was shown instead, this returns before
                        // previewEnabled and the row's activated look are changed.
                        if (cancel) {
                            return;
                        }

                        if (toggle) {
                            StreamingManager.showSelfCamera(getFragmentManager());
                        } else {
                            StreamingManager.dismissSelfCamera(getFragmentManager());
                        }
                    }

                    settings.previewEnabled = toggle;
                    selfCameraLayout.setActivated(toggle);
                }
            });
        } else if (settings.selfCamera && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                isLiveMode()) {
            // camera permission is missing: ask for it and keep the option disabled until granted
            List<String> permissions = new ArrayList<>();
            // Audio permissions join the same request as the camera when audio is on, matching
            // what startBroadcast will later require.
            if (settings.audioEnabled) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            permissions.add(Manifest.permission.CAMERA);
            checkPermissions(permissions);

            selfCameraLayout.setVisibility(View.VISIBLE);
            selfCameraLayout.setEnabled(false);
            // Preview is forced off so startBroadcast does not demand the camera permission until
            // it is granted and the row is rebuilt.
            settings.previewEnabled = false;
        }
    }



    private void setupTitleInput(View view) {
        titleEdit = (EditText) view.findViewById(R.id.streaming_title);
        titleUpdateView = (TextView) view.findViewById(R.id.streaming_title_update);
        titleEdit.setText(settings.title);
        // Puts the cursor after the saved title; settings.title must be non-null here.
        titleEdit.setSelection(settings.title.length());
        // Caps typed and pasted titles at 100 characters.
        titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });

        // Colours the action button from the initial text before any typing happens.
        updateButtonColor();

        titleEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonColor();
            }
        });

        titleEdit.setOnEditorActionListener(TitleEditorActionListener.create(this));

        // After start, the update button appears. It hides the keyboard and sends the title only
        // when the title is non-empty and differs from the saved one.
        if (!isLiveMode()) {
            titleUpdateView.setVisibility(View.VISIBLE);
            titleUpdateView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    KeyboardUtil.hide(getActivity(), titleEdit);
                    if (isTitleValid()) {
                        updateTitle();
                    }
                }
            });
        }
    }

    private boolean isLiveMode() {
        // True until the settings report the broadcast started; every mode-dependent choice in
        // this class goes through here.
        return !settings.getStarted();
    }


    private void updateButtonColor() {
        final int buttonTextColor;
        // Grey when the title is not valid and white when it is; the colour goes on the start
        // button before start and on the title update button after.
        if (!isTitleValid()) {
            buttonTextColor = Color.parseColor("#a3a9a9");
        } else {
            buttonTextColor = Color.WHITE;
        }

        if (isLiveMode()) {
            broadcastButton.setTextColor(buttonTextColor);
        } else {
            titleUpdateView.setTextColor(buttonTextColor);
        }
    }

    private boolean isTitleValid() {
        String title = getTitleText();

        // Before start, any non-empty title is valid. After start, it must also differ from
        // settings.title: with "Live" saved and "Live" in the field, the result is false, so the
        // update button stays grey and a tap sends nothing.
        if (isLiveMode()) {
            return !TextUtils.isEmpty(title);
        } else {
            return !TextUtils.isEmpty(title) && !TextUtils.equals(title, settings.title);
        }
    }


    //----------------------------------------------------------------
    // start broadcast
    //----------------------------------------------------------------

    private void startBroadcast() {
        // Starting needs a valid title, then every permission the chosen options use. If only the
        // camera is denied while preview is on, checkPermissions shows its dialog and returns
        // false, and nothing more happens until start is tapped again.
        if (!isTitleValid()) {
            return;
        }

        List<String> permissions = new ArrayList<>();

        if (settings.audioEnabled) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
            permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }

        if (settings.previewEnabled) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (!checkPermissions(permissions)) {
            return;
        }

        // Only a successful requirements check saves the title and begins streaming; no failure
        // handler is overridden here.
        CafeRequests.checkBroadcastRequirements(getActivity(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                saveTitle();
            }
        });
    }

    private void saveTitle() {
        // The field text becomes the title before the settings are handed over, so beginStreaming
        // sees what the user typed.
        settings.title = getTitleText();

        streamController.beginStreaming(settings);
        // Closes only this dialog; the streaming fragment keeps the settings it was given.
        dismiss();
    }

    private String getTitleText() {
        // titleEdit must already be bound by setupTitleInput.
        return titleEdit.getText().toString();
    }

    public static StreamerSettingFragment newInstance(StreamerSettings settings,
                                                      boolean showWidget) {
        // The arguments carry the settings and whether finishSetting should reopen the widget
        // before start.
        StreamerSettingFragment fragment = new StreamerSettingFragment();

        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMER_SETTINGS", settings);
        args.putBoolean("com.naver.glink.ARG_SHOW_WIDGET", showWidget);
        fragment.setArguments(args);

        return fragment;
    }

    private void adjustBodyHeight(View view) {
        LinearLayout bodyLayout = (LinearLayout) view.findViewById(R.id.streming_body_layout);
        if (bodyLayout != null) {
            ViewGroup.LayoutParams params = bodyLayout.getLayoutParams();
            // On devices judged to have soft keys, the body height field grows by 48 dp converted
            // with the screen density; at density 3.0 that adds 144 pixels.
            if (hasSoftKeys()) {
                params.height += 48 * getActivity().getResources().getDisplayMetrics().density;
            }
        }
    }

    private void showResolutionDialog(final TextView view) {
        ItemsDialogFragmentView.ItemsDialogBuilder dialogBuilder = ItemsDialogFragmentView.createBuilder();
        // Lists every resolution in enum order, each with its own runnable, and preselects the
        // index equal to the current setting.
        for (int i = 0; i < StreamerSettings.VideoResolution.values().length; i++) {
            final StreamerSettings.VideoResolution resolution = StreamerSettings.VideoResolution.values()[i];
            dialogBuilder.addAction(
                    resolution.displayName,
                    ResolutionRunnable.create(this, resolution, view));

            if (settings.resolution == resolution) {
                dialogBuilder.selectIndex(i);
            }
        }

        dialogBuilder.show(getActivity());
    }

    public boolean hasSoftKeys(){
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

        // True when either the back or the home key is missing from the device's key map.
        return !hasBackKey || !hasHomeKey;
    }

    @Override
    public void onDialogBackPressed() {
        // Back behaves like tapping outside: it only closes, and never starts or ends a broadcast.
        finishSetting();
    }


    //----------------------------------------------------------------
    // broadcast finishing flow
    //----------------------------------------------------------------

    public void endBroadcast() {
        // Each call uses a new BroadcastStarter, so its widget flag and progress dialog belong to
        // that one attempt.
        new BroadcastStarter().start();
    }

    /**
     * Ends a running broadcast by one of two paths, chosen by whether it reached its minimum
     * active time. shouldShowWidget records which path ran and decides where onFinishBroadcast
     * goes next.
     */
    private class BroadcastStarter {

        private boolean shouldShowWidget;
        private ProgressDialog progressDialog =
                new ProgressDialog();

        void start() {
            // If the broadcast is too short, the user must first confirm the notice, then
            // stopBroadcast ends it and sends the upload request with the upload flag false, as
            // the upload screen's delete does. Otherwise the stream is ended and the upload screen
            // follows.
            if (!settings.hasReachedActiveTime()) {
                AlertDialogFragmentView.twoButtonDialog(getActivity(), getResources().getString(R.string.publish_vod_min_time))
                        .setListener(new AlertDialogFragmentView.DialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog, int which) {
                                stopBroadcast();
                            }
                        }).show();
            } else {
                // Shown only on this path; onError and onFinishBroadcast dismiss it on both paths.
                progressDialog.show(getActivity());

                StreamingApi.endStreaming(
                        settings.streamingId).execute(getActivity(), new RequestListener() {
                    @Override
                    public void onFailure(PlugError plugError) {
                        onError(plugError);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        onFinishBroadcast();
                    }
                });
            }
        }

        private void stopBroadcast() {
            // Set before any request so onFinishBroadcast opens the widget instead of the upload
            // screen.
            shouldShowWidget = true;
            StreamingApi.endStreaming(
                    settings.streamingId).execute(getActivity(), new RequestListener() {
                @Override
                public void onFailure(PlugError plugError) {
                    onError(plugError);
                }

                @Override
                public void onSuccess(Response response) {
                    StreamingApi.uploadVideo(
                            settings.streamingId, false, settings.title).execute(getActivity(), new RequestListener() {
                        @Override
                        public void onFinally(Response response,
                                              PlugError error) {
                            // Finishing is called from onFinally with whatever response and error
                            // arrive, and onUploaded passes neither on.
                            onUploaded((StreamingApi.StreamingUploadResponse) response, error);
                        }
                    });
                }
            });
        }

        private void onError(PlugError plugError) {
            // Shows the server message and hides the progress dialog; the streamer is not closed,
            // so ending can be tried again.
            Toast.makeText(getActivity(), plugError.errorMessage, Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }

        private void onUploaded(StreamingApi.StreamingUploadResponse result, PlugError error) {
            onFinishBroadcast();
        }

        private void onFinishBroadcast() {
            // Stops the stream and closes the streamer, then opens either the widget after a short
            // broadcast or the upload screen with the streaming fragment's settings.
            streamController.stopStreaming();

            StreamingManager.closeStreamer(getFragmentManager());

            if (shouldShowWidget) {
                Glink.startWidget(getActivity());
            } else {
                StreamingManager.showUpload(getActivity(), streamController.getSettings());
            }

            progressDialog.dismiss();
        }

    }

    private boolean checkPermissions(List<String> permissions) {
        // Returns true at once when nothing in the list is denied; an empty list, such as audio
        // and preview both off, also gives true. Otherwise it shows an explanation dialog, with a
        // camera note when preview is on, and returns false. The system request for just the
        // denied permissions is made from the dialog's click, on Android 6.0 or later only, so
        // callers must stop on false and wait for the result callback.
        final List<String> deniedPermissions =
                PermissionHelper.getDeniedPermissions(getActivity(), permissions);
        final String[] denied = deniedPermissions.toArray(new String[deniedPermissions.size()]);

        if (denied.length == 0) {
            return true;
        }

        PermissionDialogFragmentView.newBuilder(
                getActivity(),
                getString(R.string.live_require_permission),
                settings.previewEnabled ? getString(R.string.live_camera_permission) : null)
                .setTitle(getString(R.string.essential_permission))
                .setListener(new AlertDialogFragmentView.DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(denied, PERMISSION_REQUEST_CODE);
                        }
                    }

                }).show();

        return false;
    }
}
