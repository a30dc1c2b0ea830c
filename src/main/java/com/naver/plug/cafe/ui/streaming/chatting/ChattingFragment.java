/*
 * Shows a stream's chat as a ListView panel and passes user actions to a presenter. The presenter
 * must be attached before onViewCreated, which calls presenter.attach() at its end. Loaded pages,
 * deletions and sent input arrive as bus events in the @Subscribe methods: pages go into the
 * adapter and move the selection, deletions mark a row in place, and input text goes to the
 * presenter. Scrolling to the top by touch asks for older messages, and the write button asks for
 * input. A creation argument can show a close button that hides the panel through a visibility
 * event.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.input.TextInputPresenter;
import com.naver.plug.cafe.ui.parent.dialog.ResumeTrackingFragment;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.cafe.util.SafeClickListener;
import com.squareup.otto.Subscribe;

public class ChattingFragment extends ResumeTrackingFragment implements ChattingContract.ChattingViewContract {

    private ListView chatList;
    private ChattingAdapter adapter;
    private TextInputFragmentView inputView;

    /**
     * Package-visible so ChattingClickBridge can reach it. It is set through attachPresenter or
     * setPresenter and read by clicks, scrolling, input events and onDestroy.
     */
    ChattingContract.ChattingPresenterContract presenter;

    public static ChattingFragment newInstance(boolean showClose) {
        ChattingFragment fragment = new ChattingFragment();
        Bundle args = new Bundle();
        // onViewCreated reads this same key back, so the two strings must match.
        args.putBoolean("com.naver.glink.ARG_SHOW_CLOSE_BUTTON", showClose);
        fragment.setArguments(args);
        return fragment;
    }

    public void attachPresenter(ChattingContract.ChattingPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_chatting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatList = (ListView) view.findViewById(R.id.streaming_chat_messages);

        // Non-compact rows, which get 6dp padding and profile images.
        adapter = new ChattingAdapter(getActivity(), false);
        adapter.setItemClickListener(ChattingClickBridge.of(this));
        chatList.setAdapter(adapter);
        chatList.setEmptyView(view.findViewById(R.id.empty));

        chatList.setOnScrollListener(new ListView.OnScrollListener() {
            // Only a touch scroll arms the top check. Jumps made in code, such as setSelection
            // after a page loads, do not load history on their own.
            private static final int SCROLL_STATE_EXPLICIT = SCROLL_STATE_TOUCH_SCROLL;

            private boolean scrolling = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_EXPLICIT) {
                    scrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!scrolling) return;

                // Skips an empty list, where firstVisibleItem is also 0.
                if (adapter.getCount() <= 0) return;

                if (firstVisibleItem == 0) {
                    presenter.onScrolledToTop();
                    // Cleared after one request, so the top is reported once per touch scroll;
                    // asking again needs a new touch scroll.
                    scrolling = false;
                }
            }
        });

        final Bundle args = getArguments();
        final boolean showCloseButton = args.getBoolean("com.naver.glink.ARG_SHOW_CLOSE_BUTTON");
        if (showCloseButton) {
            final View closeView = view.findViewById(R.id.streaming_close);
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    StreamerSettings settings = StreamingManager.getStreamerSettings(getActivity().getFragmentManager());
                    if (settings != null) {
                        // Closing the chat panel clears the streamer's chatVisible flag before the
                        // visibility event hides it.
                        settings.chatVisible = false;
                    }
                    new com.naver.plug.cafe.ui.streaming.streamer.ChattingFragment.VisibilityEvent(false).publish();
                }
            });
        }
        view.findViewById(R.id.streaming_write_chat_message).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                presenter.onWriteClicked();
            }
        });
        // Runs last, after the list, adapter and listeners are set up.
        presenter.attach();
    }

    @Override
    public void onDestroy() {
        // Guards the case where no presenter was ever attached.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(Object presenter) {
        // The cast throws if the object is not a ChattingPresenterContract.
        this.attachPresenter((ChattingContract.ChattingPresenterContract) presenter);
    }

    @Override
    public void showMessageDetail(WatchingStreaming streaming, ChattingMessage message) {
        // Checking for the tag first keeps a second tap from opening another detail dialog while
        // one is already showing.
        if (getFragmentManager().findFragmentByTag("chatting-message-detail-fragment") != null) return;
        MessageDetailFragment.newInstance(streaming, message).show(getFragmentManager(), "chatting-message-detail-fragment");
    }

    @Override
    public void showInput() {
        // The input view and its presenter are created on the first call and reused on later ones.
        if (inputView == null) {
            inputView = TextInputFragmentView.create(getActivity());
            new TextInputPresenter(inputView);
        }
        inputView.show();
    }

    @Subscribe
    public void onMessageDeleted(MessageDetailFragment.MessageDeletedEvent e) {
        // The message comes from the detail dialog. markDeleted finds the row by
        // streamingMessageId and flags this message as deleted.
        adapter.markDeleted(e.message);
    }

    @Subscribe
    public void onChatInputSent(TextInputPresenter.ChatInputEvent event) {
        presenter.sendText(event.text);
    }

    @Subscribe
    public void onMessagesLoaded(ChattingPresenter.MessageListEvent event) {
        final int count = event.messages.size();
        adapter.addMessages(event.prepend, event.messages);
        // Jumps to the last of the new items: after a prepend that keeps the earlier top message
        // in view, after an append it scrolls to the newest row. An empty list gives -1.
        chatList.setSelection(event.prepend ? count - 1 : adapter.getCount() - 1);
    }
}
