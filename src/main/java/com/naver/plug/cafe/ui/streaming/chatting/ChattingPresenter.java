/*
 * Drives a stream's chat data. Live messages, like counts and viewer counts come from Kaleido once
 * attach() connects; older pages and sent messages go through ChattingRequests. Every result
 * becomes an event posted to the bus through the main-thread handler, so subscribers run on the UI
 * thread whatever thread produced the result. History paging uses the last response as its cursor
 * and allows one request at a time. detach() releases the Kaleido handlers and, for viewers,
 * lowers the viewer count. isStreamer decides who sets the viewer count and whether own messages
 * come back as echoes.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.ChattingRequests;
import com.naver.plug.cafe.api.streaming.ChattingRequests.ChattingMessagesResponse;
import com.naver.plug.cafe.login.CafeLoginStore;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.cafe.util.kaleido.KaleidoCounter;
import com.naver.plug.cafe.util.kaleido.KaleidoSessionManager;
import com.naver.plug.cafe.util.kaleido.KaleidoValueHandler;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.Collections;
import java.util.List;

public class ChattingPresenter {
    /**
     * Static and bound to the main looper, so it is shared by every instance.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class ViewerCountEvent {
        public final String streamId;
        public final int viewerCount;

        ViewerCountEvent(String streamId, int viewerCount) {
            this.streamId = streamId;
            this.viewerCount = viewerCount;
        }
    }

    public static class LikeCountEvent {
        public final String streamId;
        public final int count;
        /**
         * True only for events from publishLikeCount, the sender's own like.
         */
        public final boolean ownLike;
        /**
         * False only for the onCountChanged event of the like counter.
         */
        public final boolean notifyListeners;

        LikeCountEvent(String streamId, int count, boolean ownLike, boolean notifyListeners) {
            this.streamId = streamId;
            this.count = count;
            this.ownLike = ownLike;
            this.notifyListeners = notifyListeners;
        }
    }

    public static class MessageListEvent {
        public final boolean prepend;
        public final String streamId;
        public final List<ChattingMessage> messages;
        final boolean clear;

        /**
         * The clear flag is true only for the first history page.
         */
        MessageListEvent(boolean prepend, boolean clear, String streamId, List<ChattingMessage> messages) {
            this.prepend = prepend;
            this.clear = clear;
            this.streamId = streamId;
            this.messages = messages;
        }
    }

    private final Context context;
    public final String streamId;
    private final boolean isStreamer;

    /**
     * The three Kaleido handlers stay null until the session connects. detach, publishLikeCount,
     * addLocalMessage and updateViewerCount all check for null before using them.
     */
    private KaleidoValueHandler<ChattingMessage> chatSubscription;
    private KaleidoCounter likeCounter;
    private KaleidoCounter viewerCounter;

    /**
     * Non-null while a history request is running. loadPreviousMessages returns early then, and
     * onFinally clears it.
     */
    private Request<ChattingMessagesResponse> chatRequest = null;
    /**
     * The newest history page received. Its metadata gives the next offset and whether history has
     * run out. Null until the first page arrives, which lets that page be marked as the first.
     */
    private ChattingMessagesResponse lastPage;

    public ChattingPresenter(Context context, String streamId, boolean isStreamer) {
        this.context = context;
        this.streamId = streamId;
        this.isStreamer = isStreamer;
    }

    public void attach() {
        // The context is cast to Activity, so the presenter must be built with an Activity.
        KaleidoSessionManager.connect((Activity) context, new KaleidoSessionManager.ClientCallback() {
            @Override
            public void onConnected(KaleidoClient client) {
                // All three handlers are created only inside this callback, so calls made before
                // the connection find null fields.
                chatSubscription = createChatSubscription(client);
                chatSubscription.attach();

                likeCounter = createLikeCounter(client);
                likeCounter.attach();

                viewerCounter = createViewerCounter(client);
                viewerCounter.attach();
            }
        });
    }

    private KaleidoValueHandler<ChattingMessage> createChatSubscription(KaleidoClient client) {
        return new KaleidoValueHandler<ChattingMessage>(client, buildKaleidoKey("streamingChat"), ChattingMessage.class) {
            @Override
            public void onAttached() {
            }

            @Override
            public void onValueChanged(ChattingMessage message, boolean firstTime) {
                if (message != null) {
                    // Own messages are already shown by addLocalMessage, so only the streamer gets
                    // its own Kaleido echo. The shared copy's own flag is cleared, so a message is
                    // told as one's own by its writer.
                    boolean isMine = CafeLoginStore.getLoginId(context).equals(message.userId);
                    if (isStreamer || !isMine) {
                        postMessages(false, false, Collections.singletonList(message));
                    }
                }
            }
        };
    }

    private KaleidoCounter createLikeCounter(KaleidoClient client) {
        return new KaleidoCounter(client, buildKaleidoKey("streamingReactionLike")) {
            @Override
            public void onCountChanged(int count) {
                postEvent(new LikeCountEvent(streamId, count, false, false));
            }

            @Override
            public void onCountRemote(int count, boolean firstTime) {
                postEvent(new LikeCountEvent(streamId, count, false, true));
            }
        };
    }

    private String buildKaleidoKey(String prefix) {
        // Example: in plug mode, prefix streamingChat and stream id 42 give plug:streamingChat:42;
        // outside plug mode the key starts with glink: instead.
        return (!AppSdk.isPlugMode() ? "glink:" : "plug:") + prefix + ":" + streamId;
    }

    private KaleidoCounter createViewerCounter(KaleidoClient client) {
        return new KaleidoCounter(client, buildKaleidoKey("streamingViewerCount")) {
            @Override
            public void onCountChanged(int count) {
                // Only viewers call increment() here, and detach calls decrement() only for
                // viewers. Streamers change the count through updateViewerCount.
                if (!isStreamer) {
                    increment();
                }
                postEvent(new ViewerCountEvent(streamId, count));
            }

            @Override
            public void onCountRemote(int count, boolean firstTime) {
                postEvent(new ViewerCountEvent(streamId, count));
            }
        };
    }

    public void detach() {
        if (chatSubscription != null) {
            chatSubscription.detach();
        }
        if (likeCounter != null) {
            likeCounter.detach();
        }
        if (viewerCounter != null) {
            if (!isStreamer) {
                viewerCounter.decrement();
            }
            viewerCounter.detach();
        }
        // Runs even when no handler was ever created.
        KaleidoSessionManager.sync();
    }

    public void publishLikeCount() {
        if (likeCounter == null) return;
        // increment() returns the new total, which goes out at once as an own-like event so the
        // sender's view does not wait for the remote echo.
        int count = likeCounter.increment();
        postEvent(new LikeCountEvent(this.streamId, count, true, true));
    }

    void loadPreviousMessages(Context context) {
        // While a request is running, repeated scrolls to the top do nothing.
        if (chatRequest != null) return;

        ChattingMessagesResponse lastResponse = lastPage;
        ChattingMessagesResponse.MessagesMetadata metadata =
                lastResponse != null ? lastResponse.metaData : null;
        // Once a page is marked last, no more history is requested.
        if (metadata != null && metadata.last) return;

        // The first call passes a null offset; later calls pass the lastTimeStamp of the previous
        // page.
        String offset = metadata != null ? metadata.lastTimeStamp : null;
        chatRequest = ChattingRequests.getMessages(streamId, offset);
        chatRequest.execute(context, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                onMessages((ChattingMessagesResponse) response);
            }

            @Override
            public void onFinally(Response response, PlugError error) {
                onFinished((ChattingMessagesResponse) response, error);
            }

            void onMessages(ChattingMessagesResponse response) {
                // A response without metadata counts as the final page, so paging stops after it.
                if (response.metaData == null) {
                    response.metaData = new ChattingMessagesResponse.MessagesMetadata();
                    response.metaData.last = true;
                }
                // Read before lastPage is replaced; it is true only for the first page received.
                final boolean firstLoaded = lastPage == null;
                lastPage = response;
                // Reverses the list in place, so the list stored in lastPage is reordered too
                // before it is posted.
                Collections.reverse(response.messages);
                postMessages(true, firstLoaded, response.messages);
            }

            void onFinished(ChattingMessagesResponse response, PlugError error) {
                // onFinally runs on both success and failure, so a failed request does not block
                // later ones.
                chatRequest = null;
            }
        });
    }

    private void postMessages(boolean prepend, boolean clear, List<ChattingMessage> messages) {
        postEvent(new MessageListEvent(prepend, clear, this.streamId, messages));
    }

    private void postEvent(final Object event) {
        // Posting through the handler puts every bus event on the main thread, even when it comes
        // from a Kaleido or request callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BusHelper.post(event);
            }
        });
    }

    void sendText(String text) {
        sendMessage(ChattingMessage.MessageType.TEXT, text);
    }

    private void sendMessage(ChattingMessage.MessageType type, String contents) {
        ChattingRequests.sendMessage(streamId, type, contents).execute(context, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                onMessageSent((ChattingMessage) response);
            }

            void onMessageSent(ChattingMessage message) {
                addLocalMessage(message);
            }
        });
    }

    // Shares a copy of the sent message over Kaleido and shows the message locally.
    private void addLocalMessage(ChattingMessage message) {
        if (chatSubscription != null) {
            // Only the shared copy has own cleared. The object shown locally keeps own true, so it
            // still shows as the sender's message.
            ChattingMessage copy = message.copy();
            copy.own = false;
            chatSubscription.set(copy);
        }
        postMessages(false, false, Collections.singletonList(message));
    }

    public void updateViewerCount(int viewerCount) {
        if (isStreamer && viewerCounter != null) {
            // Example: a reported 10 while the counter holds 7 gives diff 3 and incrementBy(3); a
            // report of 5 gives -2 and lowers the count. Only a streamer with a connected counter
            // does this.
            int diff = viewerCount - viewerCounter.getCount();
            if (diff != 0) {
                viewerCounter.incrementBy(diff);
                // Posts the reported value itself; an unchanged count posts nothing.
                postEvent(new ViewerCountEvent(streamId, viewerCount));
            }
        }
    }
}
