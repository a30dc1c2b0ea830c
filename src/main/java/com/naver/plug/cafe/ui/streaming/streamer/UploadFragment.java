/*
 * Shows the dialog after a broadcast, where the user names the recording and either uploads or
 * discards it. Settings from the arguments supply the elapsed time, the streaming id and the
 * starting title. The title field drives the upload button colour and gates both actions. Upload,
 * delete and back all go through uploadOrDelete, which sends the final title with an upload flag.
 * On success it reports stats, reopens the widget and closes the dialog.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkEventHelper;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.ui.main.MainFragmentView;
import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.parent.dialog.ParentDialogFragment;
import com.naver.plug.cafe.ui.widget.progress.ProgressDialog;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

public class UploadFragment extends ParentDialogFragment {

    /**
     * Read from the arguments in onViewCreated, so it is unset before the view exists.
     */
    private StreamerSettings settings;
    private EditText titleEdit;
    private Button uploadButton;

    private String getTitleText() {
        return titleEdit.getText().toString();
    }

    private boolean isTitleNotEmpty() {
        return !TextUtils.isEmpty(getTitleText());
    }

    private void updateButtonColor() {
        final int color;
        // White for any non-empty title and grey for an empty one; unlike the streamer dialog,
        // there is no comparison with the saved title.
        if (isTitleNotEmpty()) {
            color = Color.WHITE;
        } else {
            color = Color.parseColor("#a3a9a9");
        }
        uploadButton.setTextColor(color);
    }

    @Override
    public void onDialogBackPressed() {
        // Back counts as delete, sending the upload flag false, but only when the title is
        // non-empty; with an empty title, back does nothing.
        uploadOrDelete(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_upload, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        expandToScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = getArguments().getParcelable("com.naver.glink.ARG_STREAMER_SETTINGS");

        TextView timeMessage = (TextView) view.findViewById(R.id.streaming_play_time_message);
        // Fills the elapsed broadcast time into the notice text.
        timeMessage.setText(getResources().getString(R.string.live_publish_notice_message,
                settings.formatElapsedTime()));

        uploadButton = (Button) view.findViewById(R.id.upload);
        uploadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                uploadOrDelete(true);
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                uploadOrDelete(false);
            }
        });

        titleEdit = (EditText) view.findViewById(R.id.streaming_title);
        setupTitle(titleEdit);
    }

    public static UploadFragment newInstance(StreamerSettings settings) {
        UploadFragment fragment = new UploadFragment();

        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMER_SETTINGS", settings);
        fragment.setArguments(args);

        return fragment;
    }

    //----------------------------------------------------------------
    // saving title
    //----------------------------------------------------------------
    private void setupTitle(EditText text) {
        text.setText(settings.title);
        // Puts the cursor after the saved title; settings.title must be non-null here.
        text.setSelection(settings.title.length());
        // Caps typed and pasted titles at 100 characters, as the streamer dialog does.
        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });

        updateButtonColor();

        text.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonColor();
            }
        });

        text.setOnEditorActionListener(UploadEditorActionListener.create(this, text));
    }

    private void uploadOrDelete(final boolean upload) {
        // Both choices need a non-empty title, and both send it through the same upload request;
        // only the flag tells upload from delete.
        if (!isTitleNotEmpty()) {
            return;
        }

        final ProgressDialog progressDialog =
                new ProgressDialog();
        progressDialog.show(getActivity());

        // Saved into settings before the request, so the title sent is the one kept.
        settings.title = getTitleText();

        StreamingApi.uploadVideo(settings.streamingId, upload, settings.title)
                .execute(getActivity(), new RequestListener<StreamingApi.StreamingUploadResponse>() {
                    @Override
                    public void onSuccess(StreamingApi.StreamingUploadResponse streamingUploadResponse) {
                        onUploadSuccess(upload, streamingUploadResponse);
                    }

                    @Override
                    public void onFinally(
                            StreamingApi.StreamingUploadResponse streamingUploadResponse,
                            PlugError plugError) {
                        // The progress dialog is closed here whatever the outcome; no failure
                        // handler is overridden, so on failure this dialog simply stays open for
                        // another try.
                        progressDialog.dismiss();
                    }
                });
    }

    private void onUploadSuccess(boolean upload,
                                 StreamingApi.StreamingUploadResponse streamingUploadResponse) {
        // Reports the view and like counts from the server response, then starts the widget,
        // collapses the main view if one exists and dismisses this dialog.
        SdkEventHelper.sendUploadStats(streamingUploadResponse.viewCount,
                streamingUploadResponse.likeCount);

        Glink.startWidget(getActivity());

        MainFragmentView mainView = MainViewController.getMainView();
        if (mainView != null) {
            mainView.collapse();
        }

        dismiss();

        // The completion message appears only for a real upload, not for delete.
        if (upload) {
            Toast.makeText(getActivity(), R.string.upload_complete_message,
                    Toast.LENGTH_LONG).show();
        }
    }

}
