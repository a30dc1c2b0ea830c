/*
 * Shows a dialog for reporting either a live stream or a single chat message, built from a Report
 * passed in the fragment arguments. Once the view exists, it fetches report types from the server.
 * It then fills in a tappable list drawn from the stream or message types, depending on the
 * request type, plus the writer and message text for chat reports. Choosing a type records it,
 * highlights it, and enables the reason field only if that type asks for a reason. The report
 * button stays enabled only while canSubmit holds, and a successful submission closes the dialog.
 */
package com.naver.plug.cafe.ui.streaming;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingReportTypesResponse;
import com.naver.plug.cafe.ui.parent.dialog.ParentDialogFragment;
import com.naver.plug.cafe.util.KeyboardUtil;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.core.model.BaseModel;

public class StreamingReportFragment extends ParentDialogFragment {

    /**
     * Caps the free-text reason at 20 characters through a LengthFilter.
     */
    private static final int REASON_LIMIT = 20;

    /**
     * Identifies what is reported: the request type, the target id (the streaming id for both
     * kinds) and, for chat reports, the chat message.
     */
    public static class Report extends BaseModel implements Parcelable {

        public enum RequestType {STREAMING, CHATTING}

        public final RequestType requestType;
        public final String targetId;
        public final ChattingMessage chattingMessage;

        private Report(RequestType requestType, String targetId,
                       ChattingMessage chattingMessage) {
            this.requestType = requestType;
            this.targetId = targetId;
            this.chattingMessage = chattingMessage;
        }

        public static Report forStreaming(String streamingId) {
            return new Report(RequestType.STREAMING, streamingId, null);
        }

        public static Report forChatting(String streamingId,
                                         ChattingMessage chattingMessage) {
            return new Report(RequestType.CHATTING, streamingId, chattingMessage);
        }

        /**
         * Picks the localized title by request type; the default branch returns an empty string.
         */
        String getTitle() {
            switch (requestType) {
                case STREAMING:
                    return AppSdk.getString(R.string.live_broadcast_report_message);
                case CHATTING:
                    return AppSdk.getString(R.string.live_chat_report_message);
                default:
                    return "";
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in the order type, id, message, and the Parcel constructor must read
         * them back in exactly that order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(requestType);
            dest.writeString(targetId);
            dest.writeParcelable(chattingMessage, flags);
        }

        Report(Parcel in) {
            // The message is read with ChattingMessage's class loader. For stream reports it was
            // written as null and reads back as null.
            this.requestType = (RequestType) in.readSerializable();
            this.targetId = in.readString();
            this.chattingMessage = in.readParcelable(
                    ChattingMessage.class.getClassLoader());
        }

        public static final Parcelable.Creator<Report> CREATOR =
                new Parcelable.Creator<Report>() {
                    public Report createFromParcel(Parcel in) {
                        return new Report(in);
                    }

                    public Report[] newArray(int size) {
                        return new Report[size];
                    }
                };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_report, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        expandToScreen();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The key must match the one used in newInstance. The report is read here before
        // loadReportTypes and the click handlers use it.
        report = getArguments().getParcelable("com.naver.glink.ARG_STREAMING_REPORT");

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(report.getTitle());

        // Only chat reports show the writer and message block. For stream reports, targetUserView
        // and targetMessageView stay null, and they are touched only in the CHATTING branch of
        // loadReportTypes.
        if (report.requestType == Report.RequestType.CHATTING) {
            view.findViewById(R.id.chatting_message_detail_layout).
                    setVisibility(View.VISIBLE);

            targetUserView = (TextView) view.findViewById(R.id.target_user);
            targetMessageView = (TextView) view.findViewById(R.id.target_message);
        }

        reasonInput = (EditText) view.findViewById(R.id.report_reason);

        reasonInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(REASON_LIMIT)
        });
        // Re-evaluating on every edit keeps the button in step with the reason text. For example,
        // the button is disabled again when a required reason is erased.
        reasonInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });

        View cancelView = view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                StreamingReportFragment.this.dismiss();
            }
        });

        reportButton = view.findViewById(R.id.report);
        reportButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitReport();
            }
        });

        // The first updateSubmitState runs with no type selected, so the report button starts
        // disabled.
        loadReportTypes(view);
        updateSubmitState();
    }

    private TextView targetUserView;
    private TextView targetMessageView;
    private EditText reasonInput;
    private View reportButton;

    private StreamingReportTypesResponse reportTypesResponse;
    private StreamingReportTypesResponse.ReportType selectedType;

    /**
     * A type must be chosen, and if it needs a reason the text must also be non-empty. For
     * example, a type with reason false passes with an empty field, while one with reason true and
     * an empty field fails.
     */
    private boolean canSubmit() {
        if (selectedType == null) {
            return false;
        }

        return !selectedType.reason || !TextUtils.isEmpty(reasonInput.getText());
    }

    private Report report;

    /**
     * The field's text is sent as the reason even when the chosen type does not require one,
     * because switching types only disables the input and does not clear it. On failure the dialog
     * stays open with the error shown.
     */
    private void submitReport() {
        if (!canSubmit()) {
            return;
        }

        String reportCode = selectedType.code;
        String reportReason = reasonInput.getText().toString();

        StreamingApi.reportStreaming(report, reportCode, reportReason)
                .execute(getActivity(), new RequestListener<Responses.DeleteResponse>() {
                    @Override
                    public void onSuccess(Responses.DeleteResponse response) {
                        Toast.makeText(getActivity(), R.string.report_completed,
                                Toast.LENGTH_LONG).show();
                        StreamingReportFragment.this.dismiss();
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        Toast.makeText(getActivity(), error.errorMessage,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sets activated on the tapped item and clears it on every other child, so only the tapped
     * item looks selected.
     */
    private void highlightSelectedType(ViewGroup container, View selectedView) {
        for (int i = 0; i < container.getChildCount(); ++i) {
            View child = container.getChildAt(i);
            child.setActivated(child == selectedView);
        }
    }

    private void populateReportTypes(View reportTypesContainer) {
        final ViewGroup container = (ViewGroup) reportTypesContainer.findViewById(R.id.report_types);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Stream reports list reportTypes and chat reports list messageReportTypes, both from the
        // same response.
        for (final StreamingReportTypesResponse.ReportType reportType
                : report.requestType == Report.RequestType.STREAMING
                ? reportTypesResponse.reportTypes
                : reportTypesResponse.messageReportTypes) {
            final TextView item = (TextView) inflater
                    .inflate(R.layout.item_streaming_report, container, false);
            item.setText(reportType.text);
            // Each handler captures its own type and view, so a tap selects the type that item was
            // built for.
            item.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    selectedType = reportType;
                    highlightSelectedType(container, item);

                    // A type that needs a reason enables the field and raises the keyboard. Other
                    // types disable the field, leaving any typed text in place.
                    if (reportType.reason) {
                        reasonInput.setEnabled(true);
                        KeyboardUtil.showKeyboard(getActivity(), reasonInput);
                    } else {
                        reasonInput.setEnabled(false);
                    }

                    updateSubmitState();
                }
            });

            container.addView(item);
        }
    }

    private void updateSubmitState() {
        reportButton.setEnabled(canSubmit());
    }

    /**
     * Stores the report under the argument key that onViewCreated reads back.
     */
    public static StreamingReportFragment newInstance(Report report) {
        StreamingReportFragment fragment = new StreamingReportFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMING_REPORT", report);
        fragment.setArguments(args);
        return fragment;
    }

    // Fetches the report types first, then fills in the views once they are available.
    private void loadReportTypes(final View view) {
        // The method calls itself from the success callback. The first call requests the types and
        // returns, and the second finds the stored response and goes on. When a response is
        // already held, the request is skipped.
        if (reportTypesResponse == null) {
            StreamingApi.fetchReportTypes(report)
                    .execute(getActivity(), new RequestListener<StreamingReportTypesResponse>() {
                        @Override
                        public void onSuccess(StreamingReportTypesResponse response) {
                            reportTypesResponse = response;
                            loadReportTypes(view);
                        }
                    });
            return;
        }

        if (report.requestType == Report.RequestType.CHATTING) {
            // The writer line joins the message's nickname with the masked id from the response;
            // for example, nickName neo and maskedUserId ne** give neo(ne**).
            String writer = report.chattingMessage.nickName +
                    "(" + reportTypesResponse.maskedUserId + ")";
            targetUserView.setText(getResources().getString(R.string.live_report_chatting_writer, writer));
            targetMessageView.setText(getResources().getString(R.string.live_report_chatting_message, report.chattingMessage.contents));
        }

        populateReportTypes(view);
    }
}
