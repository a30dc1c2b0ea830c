/*
 * Runs a small floating dialog for one streaming id, showing elapsed time, viewer and like counts,
 * and a chat list that can be shown or hidden. newInstance stores the id in the arguments, and
 * onCreate reads it back. onCreateDialog turns the window into an untitled, transparent, undimmed,
 * non-focusable overlay at the top-left. onViewCreated finds the views, gives the drag handle the
 * dialog and a tap listener that opens streamer settings, and wires the chat toggle. The
 * @Subscribe handlers then update those views from events, so they rely on onViewCreated having
 * run first.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.DragTouchListener;
import com.naver.plug.cafe.ui.parent.dialog.ParentDialogFragment;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingAdapter;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingPresenter;
import com.naver.plug.cafe.ui.streaming.chatting.MessageDetailFragment;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.ToggleListener;
import com.squareup.otto.Subscribe;

/**
 * Streamer 의 Streaming 상태를 표시하는 위젯용 Fragment 입니다.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class StreamerWidgetFragment extends ParentDialogFragment {

    /**
     * The stream this widget follows; the count and chat handlers ignore events for any other
     * stream id.
     */
    private String streamingId;
    private TextView streamingTimeView;
    private TextView viewerCountView;
    private TextView likeCountView;
    private ChattingAdapter chatAdapter;

    /**
     * Built when the fragment is constructed; it is attached to the drag handle in onViewCreated
     * as its tap action.
     */
    private View.OnClickListener dialogClickListener = StreamerClickListener.create(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance, because getArguments is null otherwise.
        streamingId = getArguments().getString("com.naver.glink.ARG_STREAMING_ID");
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside do not close the widget; with FLAG_NOT_FOCUSABLE below they go to the
        // window behind it.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            // Removes the title bar; requestFeature has to run before the dialog's content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setDimAmount(0.0f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Anchors the window to the top-left corner, which is the origin for its position.
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            window.setWindowAnimations(R.style.multimedia_dialog_anim);
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_widget, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        streamingTimeView = (TextView) view.findViewById(R.id.streamer_streaming_time);
        viewerCountView = (TextView) view.findViewById(R.id.streamer_viewer_count);
        // Both counts show 0 until the first count event arrives.
        viewerCountView.setText("0");
        likeCountView = (TextView) view.findViewById(R.id.streamer_like_count);
        likeCountView.setText("0");

        DragTouchListener.forDialog(getDialog())
                .setOnClickListener(dialogClickListener)
                .attachTo(view.findViewById(R.id.streamer_touch_move));

        ListView chatListView = (ListView) view.findViewById(R.id.streamer_chat_messages);

        chatAdapter = new ChattingAdapter(getActivity(), true);
        chatListView.setAdapter(chatAdapter);
        // The empty view takes the list's place while the adapter holds no messages.
        chatListView.setEmptyView(view.findViewById(R.id.empty));

        final View toggleIcon = view.findViewById(R.id.streamer_toggle_chatting_icon);
        final View chatLayout = view.findViewById(R.id.streamer_chat_messages_layout);
        view.findViewById(R.id.streamer_toggle_chatting).setOnClickListener(new ToggleListener() {
            @Override
            public void onToggle(boolean toggled) {
                // Toggled on, the chat is shown and the arrow turns 180 degrees; toggled off, the
                // chat is hidden with GONE so it takes no space.
                toggleIcon.setRotation(toggled ? 180 : 0);
                chatLayout.setVisibility(toggled ? View.VISIBLE : View.GONE);
            }
        });
    }

    public static StreamerWidgetFragment newInstance(String streamingId) {
        StreamerWidgetFragment fragment = new StreamerWidgetFragment();
        Bundle args = new Bundle();
        args.putString("com.naver.glink.ARG_STREAMING_ID", streamingId);
        fragment.setArguments(args);

        return fragment;
    }

    @Subscribe
    public void onViewerCountChanged(ChattingPresenter.ViewerCountEvent event) {
        if (TextUtils.equals(event.streamId, streamingId)) {
            // Negative viewer counts are clamped, so an event carrying -1 is shown as 0.
            viewerCountView.setText(
                    CountFormatter.formatCount(getActivity(), Math.max(event.viewerCount, 0),
                            Integer.MAX_VALUE));
        }
    }

    @Subscribe
    public void onLikeCountChanged(ChattingPresenter.LikeCountEvent event) {
        if (TextUtils.equals(event.streamId, streamingId)) {
            likeCountView.setText(
                    CountFormatter.formatCount(getActivity(), event.count, Integer.MAX_VALUE));
        }
    }

    @Subscribe
    public void onChatMessage(ChattingPresenter.MessageListEvent event) {
        // Prepended batches are skipped, so only messages appended at the end reach this widget's
        // list.
        if (TextUtils.equals(event.streamId, streamingId) && !event.prepend) {
            chatAdapter.addMessages(false, event.messages);
        }
    }

    @Subscribe
    public void onMessageDeleted(MessageDetailFragment.MessageDeletedEvent event) {
        // Applied without a stream id check, unlike the count and chat handlers above.
        chatAdapter.markDeleted(event.message);
    }

    @Subscribe
    public void onElapsed(StreamingFragment.ElapsedEvent event) {
        // Shows the elapsed text exactly as sent, with no stream id check.
        streamingTimeView.setText(event.elapsed);
    }
}
