/*
 * Floating dialog that plays a live stream or a VOD beside a chat panel and can shrink into a
 * small draggable window. showStreaming and showVod replace any open viewer and pass the type and
 * id as arguments. onViewCreated then fetches the streaming data and, once it arrives, adds the
 * player and chat child fragments with their presenters. The dialog registers itself as the player
 * fragment's overlay controller and handles minimizing, chat visibility, like taps and video
 * reloads; expandFromMinimized and animateMinimize share windowPosition so the small window
 * reopens where it was left.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingVideoResponse;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.dialog.DragTouchListener;
import com.naver.plug.cafe.ui.parent.dialog.ParentDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.ui.streaming.chatting.ChatPresenter;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingFragment;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingPresenter;
import com.naver.plug.cafe.ui.streaming.animation.LikeSurfaceView;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming.Type;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

public class StreamingViewerDialog extends ParentDialogFragment implements StreamingViewerFragment.OverlayController {

    private Type streamingType;
    private String streamingId;

    private View chattingContainer;

    /**
     * Both presenters are created only after the streaming data has loaded, so they stay null
     * until then.
     */
    private StreamingViewerPresenter playerController;
    private ChatPresenter chatController;
    /**
     * Null until watchStreaming answers; loadStreamingData uses it to decide whether to fetch or
     * to set up the child fragments.
     */
    private WatchingStreaming streaming;
    /**
     * Top-left position of the minimized window, saved on each expand and reused on the next
     * minimize; null before the first minimize.
     */
    private Point windowPosition;
    private LikeSurfaceView likeSurfaceView;

    public static void showStreaming(Context context, String id) {
        showViewer(context, Type.STREAMING, id);
    }

    public static void showVod(Context context, String id) {
        showViewer(context, Type.VIDEO, id);
    }

    /**
     * Only one viewer lives under the tag: an open one is dismissed before the new one is shown in
     * a transaction added to the back stack under the same tag.
     */
    private static void showViewer(Context context, final WatchingStreaming.Type type, final String streamingId) {
        final FragmentManager fm = StreamingManager.getActivityFragmentManager(context);
        final String dialogTag = "streaming-viewer-fragment";

        // Remove existing fragment if any.
        if (fm.findFragmentByTag(dialogTag) != null) {
            StreamingViewerDialog dialog = (StreamingViewerDialog) fm.findFragmentByTag(dialogTag);
            dialog.dismiss();
        }

        FragmentTransaction transaction = fm.beginTransaction().addToBackStack(dialogTag);
        StreamingViewerDialog streamingViewerDialog = newInstance(type, streamingId);
        streamingViewerDialog.show(transaction, dialogTag);
    }

    /**
     * Type and id travel as fragment arguments rather than fields, so they survive the fragment
     * being recreated; onCreate reads them back under the same keys.
     */
    public static StreamingViewerDialog newInstance(Type type, String streamingId) {
        StreamingViewerDialog dialog = new StreamingViewerDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.naver.glink.ARG_STREAMING_TYPE", type);
        bundle.putString("com.naver.glink.ARG_STREAMING_ID", streamingId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Logs the scene entry as an on-air or a VOD detail view depending on the type; a null type
     * logs nothing.
     */
    private void trackSceneEnter() {
        if (streamingType == Type.STREAMING) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.STREAMING_DETAIL_ONAIR, streamingId);
        } else if (streamingType == Type.VIDEO) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.STREAMING_DETAIL_VOD, streamingId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streamingType = (WatchingStreaming.Type) getArguments().getSerializable("com.naver.glink.ARG_STREAMING_TYPE");
        streamingId = getArguments().getString("com.naver.glink.ARG_STREAMING_ID");
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // No title bar.
            window.requestFeature(Window.FEATURE_NO_TITLE);

            // Making dims invisible
            window.setDimAmount(0.0f);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Sticking the dialog to Top Left
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            // Custom window animation
            window.setWindowAnimations(R.style.multimedia_dialog_anim);

            // Full screen, outside touch events and hardware acceleration.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

            // The existing soft input bits are kept and two are added: the keyboard starts hidden,
            // and the window is neither resized nor panned when it opens.
            int softInputFlags = window.getAttributes().softInputMode;
            window.setSoftInputMode(softInputFlags | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_streaming_viewer, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until onViewCreated has run; on every resume the like animation view is shown again
        // and the scene entry is logged again.
        if (likeSurfaceView != null) {
            likeSurfaceView.show();
        }
        trackSceneEnter();
    }

    @Override
    public void onStart() {
        super.onStart();
        expandToScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chattingContainer = view.findViewById(R.id.streaming_chatting);
        likeSurfaceView = (LikeSurfaceView) view.findViewById(R.id.streaming_like_animation_layout);

        loadStreamingData();
    }

    /**
     * Runs in two passes: with no data it asks watchStreaming and calls itself again from the
     * callback, which then takes the other branch; once data is held, player and chat are set up
     * directly.
     */
    private void loadStreamingData() {
        if (streaming == null) {
            StreamingApi.watchStreaming(getActivity(), streamingType, streamingId, new StreamingApi.StreamingListener() {
                @Override
                public void onStreaming(WatchingStreaming newStreaming) {
                    streaming = newStreaming;
                    // Retry data loading.
                    loadStreamingData();
                }

                @Override
                public void onError(PlugError error) {
                    // A failed load shows the error only if it carries a message, and closing that
                    // alert dismisses the viewer.
                    showError(error);
                }
            });
        } else {
            setupPlayer();
            setupChat();
        }
    }

    /**
     * Reuses a player fragment already in the container and adds a new one otherwise; either way a
     * fresh presenter is built around it with the current data.
     */
    private void setupPlayer() {
        StreamingViewerFragment streamingViewer = (StreamingViewerFragment) getChildFragmentManager().findFragmentById(R.id.streaming_viewer);
        if (streamingViewer == null) {
            streamingViewer = StreamingViewerFragment.newInstance();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.streaming_viewer, streamingViewer)
                    .commitAllowingStateLoss();
        }
        // Player callbacks such as minimize, chat visibility and like taps come back to this
        // dialog.
        streamingViewer.setOverlayController(this);
        playerController = new StreamingViewerPresenter(getActivity(), streamingViewer, streaming);
    }

    /**
     * Same find-or-add pattern as setupPlayer; the chat presenter also gets the current data.
     */
    private void setupChat() {
        ChattingFragment chattingFragment = (ChattingFragment) getChildFragmentManager().findFragmentById(R.id.streaming_chatting);
        if (chattingFragment == null) {
            chattingFragment = ChattingFragment.newInstance(false);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.streaming_chatting, chattingFragment)
                    .commitAllowingStateLoss();
        }

        chatController = new ChatPresenter(getActivity(), chattingFragment, streaming);
    }


    /**
     * Expands the player again, remembering the minimized window position.
     */
    final void expandFromMinimized() {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Undoes the not-focusable flag added in animateMinimize so the full-size viewer takes
        // input focus again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        WindowManager.LayoutParams params = window.getAttributes();
        // Saved before expanding, while params still hold the minimized window's place.
        windowPosition = new Point(params.x, params.y);

        expandToScreen();

        if (likeSurfaceView != null) {
            likeSurfaceView.setSmallMode(false);
        }
    }

    /**
     * Fetches the video record for the same id, wraps it as a VIDEO streaming and hands it to the
     * player presenter, which setupPlayer must already have created.
     */
    @Override
    public void reloadAsVideo() {
        // Reloads the video info and hands it to the player.
        StreamingApi.fetchStreamingVideo(streamingId).execute(getActivity(), new RequestListener() {
            public void onVideoResponse(StreamingVideoResponse response) {
                streaming = new WatchingStreaming(response);
                playerController.loadStreaming(streaming);
            }

            @Override
            public void onSuccess(Response response) {
                onVideoResponse((StreamingVideoResponse) response);
            }
        });
    }

    @Override
    public void dismiss() {
        // The like animation is released before the dialog closes; both the back press and the
        // error alert close through this method.
        likeSurfaceView.release();
        super.dismiss();
    }

    private void showError(PlugError error) {
        // Errors without a message show nothing and leave the viewer open.
        if (error.hasErrorMessage()) {
            AlertDialogFragmentView.messageDialog(getActivity(), error.errorMessage)
                    .setListener(new AlertDialogFragmentView.DialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void setChatVisible(boolean visible) {
        chattingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onLikeEvent(ChattingPresenter.LikeCountEvent event) {
        // Events with notifyListeners unset are ignored here; only flagged events add a like to
        // the animation.
        if (event.notifyListeners) {
            likeSurfaceView.addLike(event.ownLike);
        }
    }

    @Override
    public void onLikeClick() {
        // Likes tapped in the player go out through the chat presenter, which exists only after
        // the data has loaded.
        chatController.sendLike();
    }

    @Override
    public void animateMinimize(View controlView, Runnable runnable) {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Not focusable means the small window no longer takes input focus, so the app behind it
        // stays usable while the player floats.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // 4 dp serves both as the drag margin and as the default offset from the top-left corner
        // on the first minimize.
        final int margin = DisplayUtils.dpToPx(4.0F);
        // Default window position when none was saved yet.
        if (windowPosition == null) {
            windowPosition = new Point(margin, margin);
        }

        // The control's own click listener is removed so that, once minimized, a tap goes only
        // through the drag listener, which expands the viewer and then runs runnable.
        controlView.setOnClickListener(null);

        DragTouchListener.forDialog(getDialog())
                .setMargin(margin)
                .setOnClickListener(ActionClickListener.create(this, runnable))
                .attachTo(controlView);

        // Make collapsed dialog stick to original position.
        setBounds(windowPosition.x, windowPosition.y, DisplayUtils.dpToPx(176.0F), DisplayUtils.dpToPx(99.0F));

        if (likeSurfaceView != null) {
            likeSurfaceView.setSmallMode(true);
        }
    }

    @Override
    public void onDialogBackPressed() {
        // Back closes the whole viewer, even when it is minimized.
        dismiss();
    }

}
