package com.naver.plug.cafe.ui.streaming.chatting;

import android.app.Activity;
import android.widget.Toast;

import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.ui.streaming.streamer.StreamingFragment;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;

/**
 * Presenter of the chat view, for a viewer of a live stream or for the streamer. A viewer's chat
 * session (messages, likes and viewer count) is its own; the streamer's chat uses the session of
 * the running broadcast, which the streamer fragment opens and closes. It binds itself to the view
 * in the constructor, so it must be built before the view is created.
 */
public class ChatPresenter implements ChattingContract.ChattingPresenterContract {

    private final Activity activity;
    private final ChattingContract.ChattingViewContract view;
    /**
     * The streamer has only this id at first; its streaming object arrives later.
     */
    private final String streamingId;
    /** Null for the streamer, whose session belongs to the broadcast. */
    private final ChattingPresenter ownSession;
    /** The streaming the messages belong to; the streamer's is fetched on attach. */
    private WatchingStreaming streaming;

    /**
     * The streamer's chat of its running broadcast.
     */
    public ChatPresenter(Activity activity, ChattingFragment view, String streamingId) {
        this.activity = activity;
        this.view = view;
        this.streamingId = streamingId;
        this.ownSession = null;
        view.setPresenter(this);
    }

    /**
     * A viewer's chat of a live stream.
     */
    public ChatPresenter(Activity activity, ChattingFragment view, WatchingStreaming streaming) {
        this.activity = activity;
        this.view = view;
        this.streamingId = streaming.streamingId;
        this.streaming = streaming;
        this.ownSession = new ChattingPresenter(activity, streaming.streamingId, false);
        view.setPresenter(this);
    }

    /**
     * The streamer's session, or null once the broadcast has ended.
     */
    private ChattingPresenter session() {
        if (ownSession != null) {
            return ownSession;
        }
        // The fragment is looked up on each call rather than held, so after the broadcast ends the
        // chat calls quietly do nothing.
        StreamingFragment streamer = StreamingManager.findStreamerFragment(activity.getFragmentManager());
        return streamer != null ? streamer.getStreamSession() : null;
    }

    /**
     * Opens a viewer's session and loads the newest page of the history. The streamer also
     * fetches its streaming, which the message detail reads.
     */
    @Override
    public void attach() {
        if (ownSession != null) {
            ownSession.attach();
        } else {
            StreamingApi.watchStreaming(activity, WatchingStreaming.Type.STREAMING, streamingId,
                    new StreamingApi.StreamingListener() {
                        @Override
                        public void onStreaming(WatchingStreaming watchingStreaming) {
                            // Until this arrives, streaming is null for the streamer. Authority
                            // checks refuse nothing, and message clicks are ignored.
                            streaming = watchingStreaming;
                        }
                    });
        }
        // The history loads at once, without waiting for the streamer's streaming.
        onScrolledToTop();
    }

    @Override
    public void onMessageClicked(ChattingMessage message) {
        // Until the streamer's streaming has arrived there is nothing to show the detail with.
        if (streaming != null) {
            view.showMessageDetail(streaming, message);
        }
    }

    /**
     * Loads the page of older messages; the first call loads the newest page.
     */
    @Override
    public void onScrolledToTop() {
        ChattingPresenter session = session();
        if (session != null) {
            session.loadPreviousMessages(activity);
        }
    }

    /**
     * Opens the input when the member may chat; otherwise shows why not.
     */
    @Override
    public void onWriteClicked() {
        if (isRefused(streaming != null ? streaming.authority.chat : null)) {
            return;
        }
        view.showInput();
    }

    @Override
    public void sendText(String text) {
        ChattingPresenter session = session();
        if (session != null) {
            session.sendText(text);
        }
    }

    /**
     * Closes a viewer's session; the streamer's session stays with the broadcast.
     */
    @Override
    public void detach() {
        // The streamer's session is left open here; the streamer fragment closes it.
        if (ownSession != null) {
            ownSession.detach();
        }
    }

    /**
     * Sends one like of the live stream, when the member may like it.
     */
    @Override
    public void sendLike() {
        if (isRefused(streaming != null ? streaming.authority.like : null)) {
            return;
        }
        ChattingPresenter session = session();
        if (session != null) {
            // A like is sent only when a session exists; it is dropped otherwise.
            session.publishLikeCount();
        }
    }

    /**
     * True, after a toast with the server's reason, when the authority refuses the action. An
     * unknown authority (the streamer's streaming not fetched yet) refuses nothing.
     */
    private boolean isRefused(StreamingResponse.Authority authority) {
        if (authority == null || authority.able) {
            return false;
        }
        // The server's message is shown as it came.
        Toast.makeText(activity, authority.errorMessage, Toast.LENGTH_LONG).show();
        return true;
    }
}
