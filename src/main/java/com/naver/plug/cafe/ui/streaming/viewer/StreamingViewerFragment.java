/*
 * Runs the viewer screen for one live stream or video as the passive side of
 * StreamingViewerContract. A presenter must be bound before the view is created, because
 * onViewCreated ends with presenter.attach(), which calls back into showStreaming and showQuality.
 * onPause and onResume stop and restart playback and polling, and for videos they save and restore
 * the playback position. Tapping the root toggles the controls overlay, which hides itself three
 * seconds after showStreaming. The chat toggle drives two spacer views and the size toggle and
 * reports to the OverlayController. Before Android M, a layoutPending flag makes the next layout
 * pass resize the video surface after minimizing.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.parent.dialog.ResumeTrackingFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingPresenter;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.ToggleListener;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

/**
 * Plays a live stream or a video and shows its controls.
 */
public class StreamingViewerFragment extends ResumeTrackingFragment implements StreamingViewerContract.ViewerView {
    /**
     * Used only to log exceptions thrown while switching the video source in showQuality.
     */
    private static final Logger LOG = Logger.getLogger(StreamingViewerFragment.class.getSimpleName());

    /**
     * Callbacks to the hosting container, which owns minimizing, chat visibility, like handling
     * and reloading the streaming as a video; every use assumes setOverlayController ran first.
     */
    interface OverlayController {
        void animateMinimize(View completionView, Runnable completion);

        void setChatVisible(boolean chatVisible);

        void onLikeClick();

        void reloadAsVideo();
    }

    /**
     * Set by the host through setOverlayController. It is null until then, and the streaming like
     * button, minimize, chat toggling and reloadAsVideo all dereference it.
     */
    private OverlayController overlayController;

    private ImageButton streamingLikeButton;
    private ImageButton likeButton;
    private ImageButton chattingToggle;
    private ImageButton videoSizeToggle;
    private TextView titleText;
    private TextView nicknameText;
    private TextView viewerCountText;
    private TextView likeCountText;
    private TextView videoLikeCountText;
    private TextView createDateText;

    private View controlsOverlay;

    private VideoView videoView;
    private View errorLayout;
    private View chatHeightSpacer;
    private View chatOpenSpacer;

    private ToggleListener chatToggleListener;
    private StreamingViewerContract.ViewerPresenter presenter;
    private ImageView profileImage;
    private View countsLayout;
    /**
     * Written only below Android M (see setLayoutPending). The layout listener in onViewCreated
     * reads it and clears it once.
     */
    private boolean layoutPending;
    /**
     * Playback position in milliseconds, captured in onPause for VIDEO types only and sought back
     * to in onResume. It starts at 0, so the first resume seeks to the beginning.
     */
    private int savedPosition;
    private TextView errorText;
    private TextView errorTextMinimized;
    private ToggleListener controlsVisibilityListener;
    private ToggleListener videoSizeListener;

    public StreamingViewerFragment() {
    }

    public static StreamingViewerFragment newInstance() {
        return new StreamingViewerFragment();
    }

    /**
     * Must run before onViewCreated and before any lifecycle callback, since those dereference
     * presenter without a null check.
     */
    public void bindPresenter(StreamingViewerContract.ViewerPresenter presenter) {
        this.presenter = presenter;
    }

    public void setOverlayController(OverlayController overlayController) {
        this.overlayController = overlayController;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_viewer, container, false);
    }

    @Override
    public void onDestroy() {
        // Lets the presenter report how long the viewer was open before the fragment is torn down.
        presenter.trackWatchDuration();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Polling stops before playback pauses. Only a VIDEO records its position, so a live
        // stream restarts without seeking.
        presenter.stopPolling();
        if (presenter.getStreamingType() == WatchingStreaming.Type.VIDEO) {
            savedPosition = videoView.getCurrentPosition();
        }
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mirror of onPause: seek to the saved video position, restart playback, then poll
        // again. startPolling cancels any earlier timer first, so repeated resumes never stack
        // pollers.
        if (presenter.getStreamingType() == WatchingStreaming.Type.VIDEO) {
            videoView.seekTo(savedPosition);
        }
        videoView.start();
        presenter.startPolling();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view is looked up before presenter.attach() at the end, because attach
        // synchronously reaches showStreaming, which uses these fields.
        controlsOverlay = view.findViewById(R.id.streaming_controls_overlay);
        chatHeightSpacer = view.findViewById(R.id.empty_view_for_chatting1);
        chatOpenSpacer = view.findViewById(R.id.empty_view_for_chatting2);

        videoSizeToggle = (ImageButton) view.findViewById(R.id.streaming_video_size_toggle);
        likeButton = (ImageButton) view.findViewById(R.id.streaming_video_like);
        chattingToggle = (ImageButton) view.findViewById(R.id.streaming_chatting_toggle);
        videoView = (VideoView) view.findViewById(R.id.video_view);

        titleText = (TextView) view.findViewById(R.id.streaming_title);
        profileImage = (ImageView) view.findViewById(R.id.streamer_profile);
        nicknameText = (TextView) view.findViewById(R.id.streamer_nickname);
        createDateText = (TextView) view.findViewById(R.id.video_create_date_time);
        viewerCountText = (TextView) view.findViewById(R.id.streaming_viewer_count);
        likeCountText = (TextView) view.findViewById(R.id.streaming_like_count);
        videoLikeCountText = (TextView) view.findViewById(R.id.video_like_count);

        countsLayout = view.findViewById(R.id.streaming_counts_layout);
        streamingLikeButton = (ImageButton) view.findViewById(R.id.streaming_like);

        errorLayout = view.findViewById(R.id.streaming_error_layout);
        errorText = (TextView) view.findViewById(R.id.streaming_error_text);
        errorTextMinimized = (TextView) view.findViewById(R.id.streaming_error_text_for_minimize);

        // The "more" button opens the more menu through the presenter.
        view.findViewById(R.id.streaming_more).setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        presenter.onMoreClicked();
                    }
                }
        );

        // Close dismisses the hosting StreamingViewerDialog, if that is the parent.
        view.findViewById(R.id.streaming_close).setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        closeViewer();
                    }
                }
        );

        view.findViewById(R.id.streaming_minimize).setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        minimize();
                    }
                }
        );

        // The live-stream like button goes to the host's OverlayController, not the presenter;
        // video likes use likeButton and presenter.onLikeClicked instead.
        streamingLikeButton.setOnClickListener(new SafeClickListener(30) {
            @Override
            public void onSafeClick(View view) {
                overlayController.onLikeClick();
            }
        });

        // Below Android M, once minimize sets layoutPending, the next layout change resizes the
        // surface holder to the new layout and restarts playback. The flag is cleared first so
        // later layout passes do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (videoView != null && layoutPending) {
                        setLayoutPending(false);
                        videoView.getHolder().setSizeFromLayout();
                        videoView.start();
                    }
                }
            });
        }
        // Must stay last: attach records the start time and triggers showStreaming, which needs
        // all the views and listeners set above.
        presenter.attach();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Contract entry point used by the presenter's constructor; a non-ViewerPresenter argument
        // fails the cast with ClassCastException.
        bindPresenter((StreamingViewerContract.ViewerPresenter) presenter);
    }

    /**
     * While the minimize animation runs, the compact error text replaces the full one, and the
     * controls and chat are switched off. On completion the full error text returns, the root tap
     * listener is reinstalled and its touch listener cleared. layoutPending is set both before and
     * after the animation, so on older platforms the layout after the animation also resizes the
     * surface.
     */
    private void minimize() {
        final View view = getView();
        if (view != null) {
            errorText.setVisibility(View.GONE);
            errorTextMinimized.setVisibility(View.VISIBLE);

            cancelAutoHide();
            setLayoutPending(true);
            overlayController.animateMinimize(getView(), new Runnable() {
                @Override
                public void run() {
                    errorText.setVisibility(View.VISIBLE);
                    errorTextMinimized.setVisibility(View.GONE);

                    view.setOnClickListener(controlsVisibilityListener);
                    view.setOnTouchListener(null);

                    setLayoutPending(true);
                }
            });
        }
    }

    /**
     * Forces the controls overlay and chat toggles to their off state. The null checks cover a
     * minimize before showStreaming, because both listeners are created only in setupControls.
     */
    private void cancelAutoHide() {
        if (controlsVisibilityListener != null) {
            controlsVisibilityListener.setToggled(false);
        }
        if (chatToggleListener != null) {
            chatToggleListener.setToggled(false);
        }
    }

    /**
     * Opening chat shows the chat spacer and the size toggle; closing hides both. The inverted
     * updateChatSizeIcon argument means opening chat (true) passes full=false, which shows the
     * height spacer and the enlarge icon.
     */
    private void updateChatState(boolean isToggled) {
        chattingToggle.setImageResource(isToggled ?
                R.drawable.cf_icon_livechat_w_pressed : R.drawable.cf_icon_livechat_w_normal);
        chatOpenSpacer.setVisibility(isToggled ? View.VISIBLE : View.GONE);
        videoSizeToggle.setVisibility(!isToggled ? View.GONE : View.VISIBLE);
        // Chat always reopens in the reduced size, with the size toggle back in its default
        // (untoggled) state.
        videoSizeListener.setToggled(false);
        updateChatSizeIcon(!isToggled);

        // The counts row moves depending on chat state, because its landscape placement only
        // applies with chat closed.
        updateCountsLayout(isToggled);

        // The host decides how the chat panel itself appears.
        overlayController.setChatVisible(isToggled);
    }

    /**
     * full=true hides the height spacer and shows the reduction icon; full=false shows the spacer
     * and the enlarge icon.
     */
    private void updateChatSizeIcon(boolean full) {
        videoSizeToggle.setImageResource(
                full ? R.drawable.cf_icon_chatreduction_w : R.drawable.cf_icon_chatfull_w);
        chatHeightSpacer.setVisibility(full ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showQuality(StreamingResponse.Quality quality, boolean seek) {
        try {
            int position = videoView.getCurrentPosition();
            videoView.setVideoURI(Uri.parse(quality.url));
            if (seek) {
                videoView.seekTo(position);
            }
            videoView.start();
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    @Override
    public void showQualityMenu(final WatchingStreaming streaming) {
        ItemsDialogFragmentView.ItemsDialogBuilder builder = ItemsDialogFragmentView.createBuilder();
        for (final StreamingResponse.Quality quality : streaming.qualities) {
            final boolean selected = TextUtils.equals(quality.title, streaming.getSelectedQuality().title);
            if (selected) {
                builder.selectIndex(streaming.qualities.indexOf(quality));
            }
            builder.addAction(quality.title, new Runnable() {
                @Override
                public void run() {
                    if (!selected) {
                        switchQuality(streaming.type, quality);
                    }
                }
            });
        }
        builder.show(getActivity());
    }

    /**
     * Replaces the counts row's layout params on every call. In landscape with chat closed, the
     * row sits right of streaming_etc_layout and below the title, with a 4dp top and an 8dp left
     * margin. Otherwise it sits below streaming_etc_layout, aligned to its start, with a 4dp top
     * margin.
     */
    private void updateCountsLayout(boolean isToggled) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (AppSdk.isLandscape() && !isToggled) {
            params.addRule(RelativeLayout.RIGHT_OF, R.id.streaming_etc_layout);
            params.addRule(RelativeLayout.BELOW, R.id.streaming_title);
            params.topMargin = DisplayUtils.dpToPx(4.0F);
            params.leftMargin = DisplayUtils.dpToPx(8.0F);
        } else {
            params.addRule(RelativeLayout.ALIGN_START, R.id.streaming_etc_layout);
            params.addRule(RelativeLayout.BELOW, R.id.streaming_etc_layout);
            params.topMargin = DisplayUtils.dpToPx(4.0F);
        }
        countsLayout.setLayoutParams(params);
    }

    @Override
    public void showMoreMenu(WatchingStreaming streaming) {
        ItemsDialogFragmentView.ItemsDialogBuilder builder = ItemsDialogFragmentView.createBuilder();
        StreamingResponse.Quality currentQuality = streaming.getSelectedQuality();
        if (currentQuality != null) {
            final String title = AppSdk.getString(R.string.live_video_resolution) + " / " + currentQuality.title;
            builder.addMoreItem(title, R.drawable.cf_icon_resolution_b,
                    new Runnable() {
                        @Override
                        public void run() {
                            presenter.onResolutionClicked();
                        }
                    });
        }
        if (!TextUtils.isEmpty(streaming.linkUrl)) {
            builder.addMoreItem(AppSdk.getString(R.string.share_url),
                    R.drawable.cf_icon_share_s,
                    new Runnable() {
                        @Override
                        public void run() {
                            presenter.onShareClicked();
                        }
                    });
        }

        final StreamingResponse.Authorities authorities = streaming.authority;
        if (authorities != null) {
            if (!streaming.own) {
                builder.addMoreItem(AppSdk.getString(R.string.live_report_message),
                        R.drawable.cf_icon_report_b,
                        new Runnable() {
                            @Override
                            public void run() {
                                if (authorities.report.able) {
                                    presenter.onReportClicked();
                                } else {
                                    Toast.makeText(getActivity(), authorities.report.errorMessage, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
            if (authorities.deletion.able) {
                builder.addMoreItem(AppSdk.getString(R.string.delete),
                        R.drawable.cf_icon_del_b_s,
                        new Runnable() {
                            @Override
                            public void run() {
                                presenter.onDeleteClicked();
                            }
                        });
            }
        }
        builder.show(getActivity());
    }

    @Override
    public void showStreaming(WatchingStreaming streaming) {
        final View view = getView();
        // Returns early when the view is not created yet or has been destroyed.
        if (view == null) {
            return;
        }
        populateStreamInfo(view, streaming);
        setupControls(view);

        // auto-hide after 3 seconds
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable hides the controls three seconds later even if the user has toggled
                // them meanwhile; the listener it uses was created by setupControls just above.
                controlsVisibilityListener.setToggled(false);
            }
        }, TimeUnit.SECONDS.toMillis(3));
    }

    /**
     * Hides any earlier error and fills title, nickname, counts and the profile image, using a
     * placeholder while it loads. A VIDEO then switches to video UI: the heart like button and its
     * count, the creation date, and the VOD view icon instead of the live label and live like
     * button. The counts row is laid out for closed chat.
     */
    private void populateStreamInfo(View view, WatchingStreaming streaming) {
        errorLayout.setVisibility(View.GONE);

        titleText.setText(streaming.title);
        nicknameText.setText(streaming.nickName);
        setViewerCount(streaming.viewCount);
        setLikeCount(streaming.likeCount);
        Glide.with(getActivity())
                .load(streaming.streamerProfileImageUrl)
                .placeholder(R.drawable.cf_img_pfdefault)
                .into(profileImage);

        // A new VideoPlaybackControls is built on each showStreaming. Retry reloads the selected
        // quality from the start only while no error message is showing.
        VideoPlaybackControls playbackControls = new VideoPlaybackControls(videoView, view);
        playbackControls.attachListeners(streaming);
        playbackControls.setRetryListener(new VideoPlaybackControls.RetryListener() {
            @Override
            public void onRetry() {
                if (errorLayout.getVisibility() != View.VISIBLE) {
                    // After showError the selected quality is null, which selectQuality ignores.
                    presenter.selectQuality(streaming.getSelectedQuality(), false);
                }
            }
        });

        if (streaming.isVideo()) {
            likeButton.setVisibility(View.VISIBLE);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onLikeClicked();
                }
            });
            view.findViewById(R.id.live_text).setVisibility(View.GONE);
            createDateText.setVisibility(View.VISIBLE);
            createDateText.setText(DateFormatter.formatDateTime(streaming.createDateTime));
            viewerCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_vodview_ws, 0, 0, 0);
            videoLikeCountText.setVisibility(View.VISIBLE);
            streamingLikeButton.setVisibility(View.GONE);
        }

        updateCountsLayout(false);
    }

    private void setLikeCount(int likeCount) {
        likeCountText.setText(CountFormatter.formatCount(getActivity(), likeCount, Integer.MAX_VALUE));
    }

    private void setupControls(View view) {
        // video controls toggle
        // toggled by default to be on
        controlsVisibilityListener = new ToggleListener(true) {
            @Override
            public void onToggle(boolean toggled) {
                controlsOverlay.setVisibility(toggled ? View.VISIBLE : View.GONE);
            }
        };
        view.setOnClickListener(controlsVisibilityListener);

        chatToggleListener = new ToggleListener() {
            @Override
            public void onToggle(boolean toggled) {
                updateChatState(toggled);
            }
        };
        chattingToggle.setOnClickListener(chatToggleListener);

        videoSizeToggle.setOnClickListener(videoSizeListener = new ToggleListener() {
            @Override
            public void onToggle(boolean toggled) {
                updateChatSizeIcon(toggled);
            }
        });
    }

    /**
     * A VIDEO keeps its position only when more than 1000 ms remain. For example, duration 60000
     * and position 59500 leave 500 ms, so the new quality starts without seeking. A live stream
     * never seeks.
     */
    private void switchQuality(WatchingStreaming.Type type, final StreamingResponse.Quality quality) {
        switch (type) {
            case VIDEO:
                boolean keepPosition = videoView.getDuration() - videoView.getCurrentPosition() > TimeUnit.SECONDS.toMillis(1);
                presenter.selectQuality(quality, keepPosition);
                break;
            case STREAMING:
                presenter.selectQuality(quality, false);
                break;
        }
    }

    @Override
    public void showReport(StreamingReportFragment.Report report) {
        StreamingReportFragment
                .newInstance(report).show(getFragmentManager(), null);
    }

    @Override
    public void showMessage(String message, int imgRes) {
        videoView.stopPlayback();
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
        errorText.setCompoundDrawablesWithIntrinsicBounds(0, imgRes, 0, 0);
        errorTextMinimized.setText(message);
    }

    @Override
    public void updateTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void updateLike(int count, boolean isLiked) {
        likeButton.setActivated(isLiked);
        videoLikeCountText.setText(CountFormatter.formatCount(getActivity(), count));
        videoLikeCountText.setCompoundDrawablesWithIntrinsicBounds(isLiked ?
                R.drawable.cf_icon_heart_gs_pressed : R.drawable.cf_icon_heart_ws, 0, 0, 0);
    }

    @Override
    public void reloadAsVideo() {
        // Delegates to the host, which owns rebuilding the viewer for a video.
        overlayController.reloadAsVideo();
    }

    @Override
    public void closeViewer() {
        // Only a StreamingViewerDialog parent can be dismissed; under any other parent this does
        // nothing.
        if (getParentFragment() instanceof StreamingViewerDialog) {
            ((StreamingViewerDialog) getParentFragment()).dismiss();
        }
    }

    /**
     * Otto bus events from chat. Viewer counts are applied only to live streams, so a video keeps
     * the count it loaded with.
     */
    @Subscribe
    public void onViewerCountEvent(ChattingPresenter.ViewerCountEvent event) {
        if (presenter.getStreamingType() == WatchingStreaming.Type.STREAMING) {
            setViewerCount(event.viewerCount);
        }
    }

    @Subscribe
    public void onLikeCountEvent(ChattingPresenter.LikeCountEvent event) {
        setLikeCount(event.count);
    }

    /**
     * Counts below 1 are shown as 1; for example, 0 viewers renders as the formatted value of 1.
     */
    private void setViewerCount(int count) {
        viewerCountText.setText(CountFormatter.formatCount(getActivity(),
                Math.max(count, 1), Integer.MAX_VALUE));
    }

    /**
     * On Android M and later the flag stays false, so the layout listener (registered only below
     * M) is never relevant there.
     */
    private void setLayoutPending(boolean layoutPending) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.layoutPending = layoutPending;
        }
    }
}
