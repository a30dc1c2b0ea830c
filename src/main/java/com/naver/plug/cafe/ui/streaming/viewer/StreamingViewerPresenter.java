/*
 * Drives the viewer screen for one WatchingStreaming and keeps it in sync with the server. The
 * constructor registers the presenter with its view; attach() records the watch start and loads:
 * it shows the streaming, selects its quality or shows an encoding error, and for videos fetches
 * the like state. While polling runs, a repeating timer sends status requests, maps the returned
 * status to error messages or a reload as video, and applies title changes. Menu actions from the
 * view go to server requests, share, report or the quality menu. trackWatchDuration reports the
 * seconds elapsed since attach.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkEventHelper;
import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.StreamingRequests;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingParamsBuilder;
import com.naver.plug.cafe.api.streaming.StreamingPollingResponse;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.api.streaming.StreamingStatus;
import com.naver.plug.cafe.util.RepeatingTimer;
import com.naver.plug.cafe.util.UrlOpener;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

public class StreamingViewerPresenter implements StreamingViewerContract.ViewerPresenter {

    /**
     * Polling period in seconds, converted to milliseconds for the timer.
     */
    private static final int POLL_INTERVAL_SECONDS = 30;
    private final StreamingViewerContract.ViewerView view;
    private final RepeatingTimer timer;
    private final Context context;
    private WatchingStreaming streaming;

    /**
     * Set by attach; trackWatchDuration measures from it.
     */
    private long startTimeMillis;

    StreamingViewerPresenter(Context context, StreamingViewerContract.ViewerView view,
                             final WatchingStreaming streaming) {
        this.context = context;
        this.view = view;
        this.streaming = streaming;
        // This reaches the fragment's bindPresenter, so the view can call back before attach().
        this.view.setPresenter(this);
        timer = new RepeatingTimer();
    }

    private void loadStreaming() {
        // The view is populated before any quality is chosen, so showQuality has controls and
        // listeners in place.
        view.showStreaming(streaming);
        switch (streaming.type) {
            case STREAMING:
                selectQuality(streaming.getSelectedQuality(), false);
                break;
            case VIDEO:
                // An unencoded video is not played; it shows the encoding message, and a later
                // VIDEO poll status reloads it.
                if (streaming.encoded) {
                    selectQuality(streaming.getSelectedQuality(), false);
                } else {
                    showError(R.string.live_video_encoding_message, R.drawable.cf_icon_error_live);
                }
                // Like state is fetched for every video, encoded or not.
                StreamingRequests.fetchVideoLike(streaming.streamingId).execute(context, new RequestListener() {
                    @Override
                    public void onSuccess(Response response) {
                        handleDetail((ArticleApi.LikeResult) response);
                    }

                    private void handleDetail(ArticleApi.LikeResult response) {
                        view.updateLike(response.count, response.isReacted);
                    }
                });
                break;
        }
    }

    @Override
    public void startPolling() {
        // Cancelling first guarantees a single repeating task. The first flag is true only for the
        // first run, which tells pollStatus that polling has just started.
        stopPolling();
        timer.repeat(TimeUnit.SECONDS.toMillis(POLL_INTERVAL_SECONDS), new Runnable() {
            private boolean first = true;

            @Override
            public void run() {
                pollStatus(first);
                first = false;
            }
        });
    }

    @Override
    public void stopPolling() {
        timer.cancelAll();
    }

    @Override
    public void onMoreClicked() {
        view.showMoreMenu(streaming);
    }

    @Override
    public void onResolutionClicked() {
        view.showQualityMenu(streaming);
    }

    @Override
    public void onDeleteClicked() {
        // A progress indicator is shown during the request. On success, other listeners learn of
        // the deletion through the bus event, a toast confirms it and the viewer closes.
        StreamingApi.deleteStreamingVideo(streaming.streamingId)
                .showProgress(true)
                .execute(context, new RequestListener() {
                    @Override
                    public void onSuccess(Response response) {
                        handleDeleted((Responses.DeleteResponse) response);
                    }

                    private void handleDeleted(Responses.DeleteResponse data) {
                        BusHelper.post(new StreamingDeletedEvent(streaming.streamingId));
                        Toast.makeText(context, R.string.delete_message, Toast.LENGTH_LONG).show();
                        view.closeViewer();
                    }
                });
    }

    @Override
    public void onReportClicked() {
        view.showReport(streaming.getReport());
    }

    @Override
    public void onLikeClicked() {
        final WatchingStreaming current = streaming;
        StreamingResponse.Authority like = current.authority.like;
        if (!like.able) {
            Toast.makeText(context, like.errorMessage, Toast.LENGTH_LONG).show();
        } else {
            StreamingRequests.likeStreaming(context, current.streamingId, new RequestListener() {
                @Override
                public void onSuccess(Response response) {
                    handleLike((ArticleApi.LikeResult) response);
                }

                private void handleLike(ArticleApi.LikeResult data) {
                    view.updateLike(data.count, data.isReacted);
                }
            });
        }
    }

    @Override
    public void onShareClicked() {
        UrlOpener.shareUrl(context, AppSdk.getString(R.string.share_url), streaming.linkUrl);
    }

    @Override
    public WatchingStreaming.Type getStreamingType() {
        return streaming.type;
    }

    @Override
    public void trackWatchDuration() {
        // Integer division truncates to whole seconds; for example, 95,400 ms reports 95.
        SdkEventHelper.trackDuration((int) ((System.currentTimeMillis() - startTimeMillis) / 1000));
    }

    @Override
    public void attach() {
        startTimeMillis = System.currentTimeMillis();
        loadStreaming();
    }

    @Override
    public void loadStreaming(WatchingStreaming streaming) {
        this.streaming = streaming;
        loadStreaming();
    }

    private void pollStatus(boolean startedPolling) {
        StreamingParamsBuilder builder = StreamingParamsBuilder.create();
        // The title is always requested, so renames can be picked up.
        builder.withTitle();
        if (streaming.isStreaming()) {
            // No quality is selected when the stream has none playable.
            final StreamingResponse.Quality quality = streaming.getSelectedQuality();
            final String qualityId = quality != null ? quality.qualityId : null;
            final WatchingStreaming current = streaming;
            // Live streams also send viewing statistics, with the fixed country code "KR" and a
            // null quality id when no quality is selected.
            builder.withOliveStat(startedPolling, current.liveId, "KR", qualityId,
                    current.streamerId);
        }
        StreamingApi.sendPolling(streaming.streamingId, builder.toJson())
                .execute(context, new RequestListener() {
                    @Override
                    public void onSuccess(Response response) {
                        handlePollResponse((StreamingPollingResponse) response);
                    }
                });
    }

    private void handlePollResponse(StreamingPollingResponse data) {
        // Each terminal status shows its own message and clears the selected quality. A VIDEO
        // status reloads only a live stream or an unencoded video, and polling stops first so the
        // old viewer sends no more requests.
        if (data.streamingStatus != null) {
            final StreamingStatus status = data.streamingStatus.status();
            switch (status) {
                case STOP:
                    showError(R.string.live_end_message, R.drawable.cf_icon_error_live);
                    break;
                case ENCODING:
                    showError(R.string.live_video_encoding_message, R.drawable.cf_icon_error_live);
                    break;
                case BLOCK_STREAMING:
                    showError(R.string.streaming_block_error, R.drawable.icon_default_info_l);
                    break;
                case DELETED_VIDEO:
                    showError(R.string.video_already_delete_error, R.drawable.cf_icon_error_livedelete);
                    break;
                case VIDEO:
                    if (streaming.isStreaming() || (streaming.isVideo() && !streaming.encoded)) {
                        stopPolling();
                        view.reloadAsVideo();
                    }
                    break;
            }
        }

        // The title changes only for a non-empty value that differs; a missing title leaves the
        // current one.
        final boolean titleChanged = !TextUtils.isEmpty(data.title)
                && !TextUtils.equals(data.title, streaming.title);
        if (titleChanged) {
            streaming.title = data.title;
            view.updateTitle(streaming.title);
        }
    }

    private void showError(int stringRes, int imgRes) {
        // Clearing the quality hides the resolution item in the more menu and turns retry into a
        // no-op, since selectQuality ignores null.
        streaming.setSelectedQuality(null);
        view.showMessage(AppSdk.getString(stringRes), imgRes);
    }

    @Override
    public void selectQuality(StreamingResponse.Quality selectedQuality, boolean seek) {
        // A null quality, as after showError, changes nothing and starts no playback.
        if (selectedQuality != null) {
            streaming.setSelectedQuality(selectedQuality);
            view.showQuality(selectedQuality, seek);
        }
    }

    /**
     * Bus event carrying the id of a deleted video, posted after the delete request succeeds.
     */
    public static class StreamingDeletedEvent {
        public final String streamingId;

        StreamingDeletedEvent(String streamingId) {
            this.streamingId = streamingId;
        }
    }
}
