package com.naver.plug.cafe.ui.streaming.viewer;

import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.util.mvp.BasePresenter;
import com.naver.plug.cafe.util.mvp.BaseView;

/**
 * Contract between the viewer screen and its presenter.
 */
class StreamingViewerContract {

    interface ViewerView extends BaseView<ViewerPresenter> {

        void showProgress();

        void hideProgress();

        void showMessage(String message, int duration);

        void showError(String message);

        void showStreaming(WatchingStreaming streaming);

        /**
         * The chromeCast flag says whether the change applies to cast playback rather than the
         * local player.
         */
        void showQuality(StreamingResponse.Quality quality, boolean chromeCast);

        void showReport(StreamingReportFragment.Report report);

        void showLiveInfo(WatchingStreaming streaming);

        void showVodInfo(WatchingStreaming streaming);

        /**
         * The chromeCast flag is passed along with the new count so the view can tell cast updates
         * apart from local ones.
         */
        void updateLike(int likeCount, boolean chromeCast);

    }

    interface ViewerPresenter extends BasePresenter {

        void stopPolling();

        void selectQuality(StreamingResponse.Quality selectedQuality, boolean chromeCast);

        void onResolutionClicked();

        void loadStreaming(WatchingStreaming streaming);

        /**
         * Lets the view choose between live and VOD behaviour without keeping the streaming object
         * itself.
         */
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
