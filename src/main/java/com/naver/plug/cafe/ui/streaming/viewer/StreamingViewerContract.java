/*
 * Declares the two halves of the streaming viewer's MVP pair. The view exposes display operations
 * for the stream, quality, title, like count, menus, reports and messages. The presenter receives
 * the user's clicks and drives loading, quality choice, polling and watch-time tracking, reaching
 * the screen only through these view methods.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.util.mvp.BasePresenter;
import com.naver.plug.cafe.util.mvp.BaseView;

class StreamingViewerContract {

    interface ViewerView extends BaseView<ViewerPresenter> {

        void reloadAsVideo();

        void closeViewer();

        void showMessage(String message, int imgRes);

        void updateTitle(String title);

        void showStreaming(WatchingStreaming streaming);

        /**
         * The seek flag says whether the new quality goes on from the current position.
         */
        void showQuality(StreamingResponse.Quality quality, boolean seek);

        void showReport(StreamingReportFragment.Report report);

        void showQualityMenu(WatchingStreaming streaming);

        void showMoreMenu(WatchingStreaming streaming);

        /**
         * The isLiked flag says whether the member has liked it, for the button and icon.
         */
        void updateLike(int likeCount, boolean isLiked);

    }

    interface ViewerPresenter extends BasePresenter {

        void stopPolling();

        /**
         * Takes the same seek flag that showQuality on the view receives, so a quality change can
         * go on from the current position.
         */
        void selectQuality(StreamingResponse.Quality selectedQuality, boolean seek);

        void onResolutionClicked();

        void loadStreaming(WatchingStreaming streaming);

        WatchingStreaming.Type getStreamingType();

        void trackWatchDuration();

        void onDeleteClicked();

        void startPolling();

        void onMoreClicked();

        void onLikeClicked();

        void onReportClicked();

        void onShareClicked();
    }
}
