/*
 * Drives the on-screen controls for a VideoView and retries failed playback. After construction,
 * attachListeners must be called with the streaming: for a VOD it shows and wires the play/pause
 * button and seek bar, and for both types it hooks the prepare, error and completion callbacks. A
 * single Handler carries two messages: a progress tick that repeats on each whole second while the
 * video plays and no drag is under way, and a delayed retry that calls the RetryListener. The
 * retry budget starts at five, drops with each retry handed to a listener and refills whenever
 * playback prepares.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.TimeFormatter;

class VideoPlaybackControls {
    private static final Logger LOG = Logger.getLogger(VideoPlaybackControls.class.getSimpleName());
    
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_RETRY_PLAYBACK = 2;
    private static final int RETRY_DELAY_MS = 3000;
    private static final int MAX_RETRY_COUNT = 5;

    public interface RetryListener {

        void onRetry();
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds this
     * object, and both messages are handled there.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    int currentPosition = updateProgress();
                    // The loop stops by itself when playback pauses or a drag starts;
                    // refreshState, the end of a drag and onPrepared restart it.
                    if (!seeking && videoView.isPlaying()) {
                        // Aims the next tick at the next whole second of playback: at 2350 ms the
                        // remainder is 350, so the delay is 650 ms and the tick lands at 3000.
                        int delay = 1000 - currentPosition % 1000;
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, delay);
                    }
                    break;
                case MSG_RETRY_PLAYBACK:
                    notifyRetryListener();
                    break;
            }
        }
    };

    private RetryListener retryListener;
    private int retryCount;
    private final VideoView videoView;
 
    private final View overlayView;
    private final ImageButton playPauseButton;
    private final View controlsLayout;
    private final SeekBar seekBar;
    private final TextView currentTimeView;
    private final TextView endTimeView;

    private boolean seeking;

    VideoPlaybackControls(VideoView videoView, View controlsView) {
        this.videoView = videoView;
        
        overlayView = controlsView.findViewById(R.id.black_overlay_while_video_prepared);
        playPauseButton = (ImageButton) controlsView.findViewById(R.id.vod_pause_play);
        controlsLayout = controlsView.findViewById(R.id.vod_controls_layout);
        seekBar = (SeekBar) controlsView.findViewById(R.id.vod_seek_bar);
        currentTimeView = (TextView) controlsView.findViewById(R.id.vod_current_time);
        endTimeView = (TextView) controlsView.findViewById(R.id.vod_end_time);
    }

    private void refreshPlayPauseIcon() {
        updatePlayPauseIcon(videoView.isPlaying());
    }

    private int updateProgress() {
        // While the user drags, the bar and labels are left alone and 0 is returned.
        if (videoView == null || seeking) {
            return 0;
        }
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // Progress uses the 0 to 1000 scale set in setupVodControls, so 30000 ms of a 120000 ms
        // video gives 250; a zero or unknown duration leaves the bar where it is.
        if (duration > 0) {
            // use long to avoid overflow
            long pos = 1000L * position / duration;
            seekBar.setProgress((int) pos);
        }
        int percent = videoView.getBufferPercentage();
        // Buffer percentage is scaled by ten onto the same 0 to 1000 range, so 40 percent becomes
        // 400.
        seekBar.setSecondaryProgress(percent * 10);

        endTimeView.setText(formatTime(duration));
        currentTimeView.setText(formatTime(position));

        return position;
    }

    private void resetRetryCount() {
        // Refilled on each prepare, so five retries are allowed per run of consecutive failures
        // rather than over the whole session.
        retryCount = MAX_RETRY_COUNT;
        LOG.debug("Video initRetryCount " + retryCount, new Object[0]);
    }

    private void notifyRetryListener() {
        if (retryListener != null) {
            retryListener.onRetry();
            // Counted only when a listener exists, so with none set the budget is never spent and
            // the retry message does nothing.
            retryCount--;
            LOG.debug("Video sendRetryEvent " + retryCount, new Object[0]);
        }
    }

    private void setupVodControls(final WatchingStreaming streaming) {
        playPauseButton.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);

        // Toggles playback, then refreshes the bar, the icon and the tick loop, which a pause had
        // stopped.
        playPauseButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                refreshState();
            }
        });
        currentTimeView.setText(formatTime(0));
        // Until prepare, the end label shows the duration from the response data; updateProgress
        // later replaces it with the player's own duration.
        endTimeView.setText(formatTime(streaming.playTimeMillis));
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }

                long duration = videoView.getDuration();
                // Maps the 0 to 1000 bar back to milliseconds, so progress 250 of a 120000 ms
                // video seeks to 30000 ms; the seek happens on every user move, not only on
                // release.
                long newPosition = (duration * progress) / 1000L;
                videoView.seekTo((int) newPosition);
                currentTimeView.setText(formatTime((int) newPosition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
                // Removes pending ticks so the bar is not moved under the finger during the drag.
                messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                updateProgress();
                refreshPlayPauseIcon();
                messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        });
    }


    void attachListeners(final WatchingStreaming streaming) {
        // Live streams skip this, so their play/pause button and control layout keep whatever
        // visibility the layout gives them.
        if (WatchingStreaming.Type.VIDEO.equals(streaming.type)) {
            setupVodControls(streaming);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LOG.debug("Video OnPrepared " + retryCount, new Object[0]);
                overlayView.setVisibility(View.GONE);
                // Only VOD playback updates the seek bar.
                if (WatchingStreaming.Type.VIDEO.equals(streaming.type)) {
                    updateProgress();
                    updatePlayPauseIcon(true);
                    messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                }
                resetRetryCount();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                LOG.debug("Video OnError " + retryCount, new Object[0]);
                // With budget left, the error is consumed and a retry is posted 3 s later; at
                // zero, returning false leaves the error to VideoView's own handling.
                if (retryCount > 0) {
                    messageHandler.sendEmptyMessageDelayed(MSG_RETRY_PLAYBACK, RETRY_DELAY_MS);
                    return true;
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LOG.debug("Video OnCompletion " + retryCount, new Object[0]);

                // A live stream that completes is treated like a drop and retried after 3 s while
                // budget remains; a finished VOD only turns the icon back to play.
                switch (streaming.type) {
                    case VIDEO:
                        refreshPlayPauseIcon();
                        break;
                    case STREAMING:
                        if (retryCount > 0) {
                            messageHandler.sendEmptyMessageDelayed(MSG_RETRY_PLAYBACK, RETRY_DELAY_MS);
                        }
                        break;
                }
            }
        });
        resetRetryCount();
    }

    private void refreshState() {
        updateProgress();
        refreshPlayPauseIcon();
        messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    private void updatePlayPauseIcon(boolean playing) {
        playPauseButton.setImageResource(playing ? R.drawable.cf_icon_pause_l : R.drawable.cf_icon_play_l);
    }

    private String formatTime(int time) {
        return TimeFormatter.formatPlayTime(time);
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

}
