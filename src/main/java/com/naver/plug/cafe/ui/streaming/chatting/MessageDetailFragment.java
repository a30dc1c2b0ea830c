/*
 * Shows a dialog for one chat message, built from the stream and message stored in the newInstance
 * arguments. The message's own flag picks the action. The writer sees delete, which sends the
 * delete request and, on success, posts a MessageDeletedEvent that the chatting fragment turns
 * into a deleted row. Everyone else sees report, which opens the report screen when the stream's
 * report authority allows it and otherwise shows that authority's error message. Tapping outside
 * the dialog or on cancel closes it.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.ChattingRequests;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.parent.dialog.ParentDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class MessageDetailFragment extends ParentDialogFragment {
    private WatchingStreaming streaming;
    private ChattingMessage message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chatting_message_detail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, not only the first.
        expandToScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Both values must have been put there by newInstance; a fragment built another way has no
        // arguments and fails here.
        streaming = args.getParcelable("com.naver.glink.ARG_STREAMING");
        message = args.getParcelable("com.naver.glink.ARG_MESSAGE");

        ImageView profile = (ImageView) view.findViewById(R.id.chatting_message_detail_profile);
        // The default profile image stays until the remote image loads.
        Glide.with(getActivity())
                .load(message.profileImageUrl)
                .placeholder(R.drawable.cf_img_pfdefault)
                .into(profile);

        TextView nick = (TextView) view.findViewById(R.id.chatting_message_detail_nickname);
        nick.setText(message.nickName);

        View reportLayout = view.findViewById(R.id.chatting_message_detail_report_layout);
        final View deleteLayout = view.findViewById(R.id.chatting_message_detail_delete_layout);

        // Only one of the two action layouts stays visible, chosen by the message's own flag.
        if (message.own) {
            reportLayout.setVisibility(View.GONE);
            view.findViewById(R.id.chatting_message_detail_delete).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    deleteMessage();
                    // The dialog closes as soon as the request starts. The result reaches the chat
                    // list through the bus event, not through this dialog.
                    dismiss();
                }
            });
        } else {
            deleteLayout.setVisibility(View.GONE);
            view.findViewById(R.id.chatting_message_detail_report).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    reportMessage();
                }
            });
        }

        view.findViewById(R.id.chatting_message_detail_outside).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.chatting_message_detail_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
            }
        });
    }

    private void reportMessage() {
        final StreamingResponse.Authority report = streaming.authority.report;
        // When able is false, the authority's errorMessage appears as a long toast and the dialog
        // stays open.
        if (report.able) {
            StreamingReportFragment fragment = StreamingReportFragment.newInstance(
                    StreamingReportFragment.Report.forChatting(streaming.streamingId, message));
            fragment.show(getFragmentManager(), null);
            dismiss();
        } else {
            Toast.makeText(getActivity(), report.errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void deleteMessage() {
        ChattingRequests.deleteMessage(streaming.streamingId, message.streamingMessageId)
                .execute(getActivity(), new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                onDeleteSuccess((Responses.DeleteResponse) response);
            }

            void onDeleteSuccess(Responses.DeleteResponse response) {
                // Carries this dialog's message, and ChattingFragment.onMessageDeleted finds the
                // row by its streamingMessageId. Nothing is posted on failure, so the row stays as
                // it was.
                BusHelper.post(new MessageDeletedEvent(message));
                dismiss();
            }
        });
    }

    public static MessageDetailFragment newInstance(WatchingStreaming streaming, ChattingMessage message) {
        Bundle args = new Bundle();
        // The keys must match the ones onViewCreated reads.
        args.putParcelable("com.naver.glink.ARG_STREAMING", streaming);
        args.putParcelable("com.naver.glink.ARG_MESSAGE", message);
        MessageDetailFragment fragment = new MessageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class MessageDeletedEvent {
        public final ChattingMessage message;

        /**
         * The private constructor means only deleteMessage creates this event.
         */
        private MessageDeletedEvent(ChattingMessage message) {
            this.message = message;
        }
    }
}
