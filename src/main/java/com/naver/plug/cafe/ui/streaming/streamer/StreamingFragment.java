/*
 * Drives a broadcast's lifecycle around a PublishFragment child, which is added when the fragment
 * is first created. beginStreaming runs a StreamStarter chain: fetch a stream key, start
 * publishing, create the streaming on the server, then finishStart starts the chat session and the
 * timers and swaps the streamer screens. While streaming, one timer adds the elapsed time every
 * second and another polls the status and viewer count every ten seconds. Pause and resume stop
 * and restart both the timers and the publisher. A polling status can end the broadcast, and a
 * failure anywhere in the start chain closes the streamer and restores the widget.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.cafe.alarm.LiveAlarmHelper;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingCreateResponse;
import com.naver.plug.cafe.api.streaming.StreamingKeyResponse;
import com.naver.plug.cafe.api.streaming.StreamingParamsBuilder;
import com.naver.plug.cafe.api.streaming.StreamingPollingResponse;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.parent.dialog.ResumeTrackingFragment;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingPresenter;
import com.naver.plug.cafe.ui.streaming.publish.PublishFragment;
import com.naver.plug.cafe.ui.streaming.publish.publisher.PublisherConfigure;
import com.naver.plug.cafe.ui.widget.progress.ProgressDialog;
import com.naver.plug.cafe.util.RepeatingTimer;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.UiState;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StreamingFragment extends ResumeTrackingFragment {

    private static final String publishTag = "publish-fragment";
    private static final Logger logger = Logger.getLogger(StreamingFragment.class.getSimpleName());

    /**
     * Created only on a fresh creation. When the fragment is recreated from saved state, the
     * streamer is closed instead and the timer is never built.
     */
    private RepeatingTimer timer;
    /**
     * Null until startStreaming runs. isStreaming treats null as not streaming.
     */
    private StreamerSettings settings;
    /**
     * The chat presenter for the live stream. It is attached in startStreaming and, in
     * stopStreaming, detached and set to null.
     */
    private ChattingPresenter streamSession;
    private PublishFragment publishFragment;

    private boolean isStreaming() {
        return settings != null && settings.getStarted();
    }

    /**
     * Cancelling first means a repeated call, such as a second onResume, does not stack duplicate
     * repeating tasks.
     */
    private void startTimers() {
        stopTimers();
        // Every second: accumulate the broadcast time and publish it.
        timer.repeat(TimeUnit.SECONDS.toMillis(1), new Runnable() {
            // The mark is taken when this runnable is built, that is, at each startTimers. Time
            // spent paused between onPause and onResume is therefore not added.
            long lastTime = System.currentTimeMillis();

            private long takeElapsed() {
                // Returns the milliseconds since the previous tick, or since the timers started,
                // and moves the mark forward, so each interval is counted once. For example, a
                // mark at 1000 and a tick at 2003 add 1003.
                long elapsed = System.currentTimeMillis() - lastTime;
                lastTime = System.currentTimeMillis();
                return elapsed;
            }

            @Override
            public void run() {
                settings.addElapsedMillis(takeElapsed());
                BusHelper.post(new ElapsedEvent(settings.formatElapsedTime()));
            }
        });
        // Every ten seconds: poll the streaming status and viewer count.
        timer.repeat(TimeUnit.SECONDS.toMillis(10), new Runnable() {
            @Override
            public void run() {
                // The poll asks for the viewer count of settings.liveId, which the create response
                // set before the timers started.
                String countParams = StreamingParamsBuilder.create()
                        .withCount(settings.liveId)
                        .toJson();
                RequestListener<StreamingPollingResponse> listener = new RequestListener<StreamingPollingResponse>() {
                    @Override
                    public void onSuccess(StreamingPollingResponse pollingResponse) {
                        handlePolling(pollingResponse);
                    }
                };
                StreamingApi.sendPolling(settings.streamingId, countParams)
                        .execute(getActivity(), listener);

            }
        });
    }

    private void stopTimers() {
        timer.cancelAll();
    }

    /**
     * Stops the publisher, ends the chat session and cancels both timers. It then makes the plug
     * dialog no longer cancel on an outside touch, which reverses what startStreaming enabled.
     */
    void stopStreaming() {
        logger.log("stopStreaming");
        publishFragment.stop();
        if (streamSession != null) {
            streamSession.detach();
            streamSession = null;
        }
        stopTimers();
        if (MainViewController.getMainView() != null && MainViewController.getMainView().getPlugDialog() != null) {
            MainViewController.getMainView().getPlugDialog().setCanceledOnTouchOutside(false);
        }
    }

    public StreamerSettings getSettings() {
        return settings;
    }

    public ChattingPresenter getStreamSession() {
        return streamSession;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance does not resume the broadcast: it closes the streamer and skips
        // creating the timer and the publisher.
        if (savedInstanceState != null) {
            // Recreated from saved state: close the streamer instead of resuming it.
            StreamingManager.closeStreamer(getFragmentManager());
        } else {
            timer = new RepeatingTimer();

            publishFragment = PublishFragment.newInstance();
            // The publisher is added by tag only, with no container, so it lives as a child
            // fragment without a place in the layout.
            getChildFragmentManager().beginTransaction().add(publishFragment, publishTag).commit();
        }
    }

    @Override
    public void onPause() {
        // This applies only while streaming. The timers stop first so no tick or poll runs while
        // the publisher is paused.
        if (isStreaming()) {
            stopTimers();
            publishFragment.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The publisher resumes before the timers restart. startTimers sets a fresh mark, so the
        // paused span is not counted.
        if (isStreaming()) {
            publishFragment.resume();
            startTimers();
        }
    }

    public static StreamingFragment newInstance() {
        return new StreamingFragment();
    }

    /**
     * The callback later receives either onPublishStarted or onPublishFailed from the publisher.
     */
    public void startPublishing(PublisherConfigure publisherConfigure, PublishFragment.Callback callback) {
        publishFragment.start(publisherConfigure, callback);
    }

    /**
     * Settings are stored and marked started before startTimers, because both repeating tasks read
     * settings on every run.
     */
    public void startStreaming(StreamerSettings settings) {
        logger.log("startedStreaming");
        this.settings = settings;
        this.settings.setStarted(true);
        streamSession = new ChattingPresenter(getActivity(), this.settings.streamingId, true);
        streamSession.attach();
        startTimers();
        if (MainViewController.getMainView() != null && MainViewController.getMainView().getPlugDialog() != null) {
            MainViewController.getMainView().getPlugDialog().setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Each call builds its own StreamStarter, with its own progress dialog, for the given
     * settings.
     */
    void beginStreaming(StreamerSettings settings) {
        new StreamStarter(settings).requestStreamKey();
    }

    /**
     * Runs the start sequence: requestStreamKey, then startPublishing, then onPublishStarted, and
     * finally finishStart or handleError. Both endings dismiss the progress dialog this starter
     * owns.
     */
    private class StreamStarter implements PublishFragment.Callback {

        private final StreamerSettings settings;
        private final ProgressDialog progress = new ProgressDialog();

        StreamStarter(StreamerSettings settings) {
            this.settings = settings;
        }

        /**
         * Starts the session and timers first, then replaces the settings screen with the streamer
         * screens. The self-camera view appears only when preview is enabled.
         */
        private void finishStart() {
            startStreaming(settings);

            StreamingManager.dismissSettings(getFragmentManager());
            if (settings.previewEnabled) {
                StreamingManager.showSelfCamera(getFragmentManager());
            }
            StreamingManager.showWidget(getFragmentManager(), settings.streamingId);
            StreamingManager.showChatting(getFragmentManager(), settings.streamingId);

            progress.dismiss();
        }

        void requestStreamKey() {
            // Collapses the main view, and shows progress unless UiState says to skip it.
            MainViewController.collapse(false);
            if (!UiState.shouldSkipProgress()) {
                progress.show(getActivity());
            }
            RequestListener<StreamingKeyResponse> createListener = new RequestListener<StreamingKeyResponse>() {
                @Override
                public void onSuccess(StreamingKeyResponse keyResponse) {
                    // The key, URL and id are stored before PublisherConfigure is built from these
                    // settings.
                    settings.applyStreamingKey(keyResponse);
                    startPublishing(new PublisherConfigure(settings),
                            StreamStarter.this);
                }

                @Override
                public void onFailure(PlugError error) {
                    handleError(error);
                }
            };
            StreamingApi.fetchStreamingKey().execute(getActivity(), createListener);
        }

        @Override
        public void onPublishFailed() {
            // A publish failure carries no PlugError, so the streamer closes and the widget
            // returns without a toast.
            handleError(null);
        }

        @Override
        public void onPublishStarted() {
            StreamingApi.createStreaming(settings).execute(getActivity(), new RequestListener<StreamingCreateResponse>() {
                @Override
                public void onSuccess(StreamingCreateResponse response) {
                    // liveId is stored before finishStart starts the timers, because the
                    // ten-second poll sends it.
                    settings.liveId = response.liveId;
                    settings.linkUrl = response.linkUrl;
                    finishStart();
                    // The alarm message carries the server's nickname, the title, and the current
                    // time in milliseconds as a string.
                    LiveAlarmHelper.offerAlarmMessage(
                            new LiveAlarmMessage(response.nickName, settings.title, true, String.valueOf(System.currentTimeMillis())));
                }

                @Override
                public void onFailure(PlugError error) {
                    handleError(error);
                }
            });
        }

        /**
         * Closes the streamer and restarts the widget in every case. The server's message is
         * toasted only when an error object is present, and the progress dialog is dismissed last.
         */
        private void handleError(PlugError error) {
            StreamingManager.closeStreamer(getFragmentManager());
            Glink.startWidget(getActivity());
            if (error != null) {
                Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
            }
            progress.dismiss();
        }
    }

    /**
     * Carries the already formatted elapsed time to bus subscribers once per second.
     */
    static class ElapsedEvent {
        final String elapsed;

        ElapsedEvent(String elapsed) {
            this.elapsed = elapsed;
        }
    }

    /**
     * Statuses not listed in the switch change nothing. For STOP or PUBLISH_DROPPED, the broadcast
     * stops and closes, and upload is offered only if the active time was reached: with
     * publishActiveTime 60 and 75 s elapsed, showUpload runs. For the block and failure statuses,
     * the broadcast stops at once, but the streamer closes only after the message dialog finishes.
     */
    private void handlePolling(StreamingPollingResponse pollingResponse) {
        if (pollingResponse.streamingStatus != null) {
            StreamingPollingResponse.StreamingStat stat = pollingResponse.streamingStatus;

            switch (stat.status()) {
                case STOP:
                case PUBLISH_DROPPED:
                    Toast.makeText(getActivity(), stat.message, Toast.LENGTH_LONG).show();
                    stopStreaming();
                    StreamingManager.closeStreamer(getFragmentManager());
                    if (settings.hasReachedActiveTime()) {
                        StreamingManager.showUpload(getActivity(), settings);
                    }
                    break;
                case VOD_GENERATE_FAILED:
                case BLOCK_STREAMING:
                case BLOCK_VIDEO:
                case INVALID_KEY_FRAME_INTERVAL:
                    AlertDialogFragmentView.messageDialog(getActivity(), stat.message)
                            .setListener(new AlertDialogFragmentView.DialogListener() {
                                @Override
                                public void notifyFinished(DialogInterface dialog) {
                                    StreamingManager.closeStreamer(getFragmentManager());
                                }
                            }).show();
                    stopStreaming();
                    break;
            }
        }
        // The count is applied only while a session exists. After a stopping status earlier in the
        // same call, streamSession is already null, so that count is ignored.
        if (pollingResponse.count != null) {
            if (streamSession != null) {
                StreamingPollingResponse.Count count = pollingResponse.count;
                streamSession.updateViewerCount(count.cv);
            }
        }
    }
}
