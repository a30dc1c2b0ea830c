/*
 * Groups the two interfaces the chatting view and its presenter talk through. The view shows
 * message details and the text input. The presenter receives clicks, top-of-list scrolls, write
 * requests, sent text and teardown.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.cafe.util.mvp.BasePresenter;
import com.naver.plug.cafe.util.mvp.BaseView;

public class ChattingContract {

    /**
     * The constructor is package-private; the class only holds the nested interfaces.
     */
    ChattingContract() {
    }

    public interface ChattingViewContract extends BaseView<ChattingPresenterContract> {
        void showMessageDetail(WatchingStreaming streaming, ChattingMessage message);

        void showInput();
    }

    interface ChattingPresenterContract extends BasePresenter {
        void onMessageClicked(ChattingMessage message);

        void onScrolledToTop();

        void onWriteClicked();

        void sendText(String text);

        void detach();

        /**
         * Sends one like of the live stream, when the member may like it.
         */
        void sendLike();
    }
}
