/*
 * Hosts the stream's chat in a transparent, non-focusable dialog whose window bounds follow the
 * screen size and orientation. When the view is created, the fragment places the chatting child
 * fragment into its container and wires a ChatPresenter to it with the streaming id taken from the
 * arguments. Visibility arrives as VisibilityEvent through the @Subscribe handler, and onStart
 * always hides the chat first. Each visibility change sets the container's view visibility at
 * once, then posts a LayoutUpdateRunnable that later calls updateLayout to resize the window.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.ParentDialogFragment;
import com.naver.plug.cafe.util.bus.EventPublisher;
import com.squareup.otto.Subscribe;

public class ChattingFragment extends ParentDialogFragment {

    private static final String ARG_STREAMING_ID = "com.naver.glink.ARG_STREAMING_ID";

    private String streamingId;

    /**
     * An event carrying the desired chat visibility. onVisibilityEvent receives it and passes the
     * flag to setLayoutVisible.
     */
    public static class VisibilityEvent extends EventPublisher {
        public final boolean visible;

        public VisibilityEvent(boolean visible) {
            this.visible = visible;
        }
    }

    public static ChattingFragment newInstance(String streamingId) {
        ChattingFragment fragment = new ChattingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STREAMING_ID, streamingId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Computes window bounds from the configured screen size. In portrait, a 1080x1920 screen with
     * a chatting height of 600 gives x=0, y=1320, width 1080, height 600. In landscape, a
     * 1920x1080 screen with a chatting width of 500 gives x=0, y=0, width 500, height 1079. When
     * the chat is hidden, the position and width are kept but the height becomes 0.
     */
    final void updateLayout(boolean visible) {
        // This runs from a posted runnable, so the fragment may already be detached by then.
        // getResources() needs an attached fragment, so the method returns early in that case.
        if (!isAdded()) {
            return;
        }

        int screenWidth = AppSdk.getConfig().getScreenSize().x;
        int screenHeight = AppSdk.getConfig().getScreenSize().y;
        int x = 0;
        int y = 0;
        int width = screenWidth;
        int height = screenHeight;

        // Portrait: full-width strip at the bottom; landscape: fixed-width column.
        if (!AppSdk.isLandscape()) {
            height = (int) getResources().getDimension(R.dimen.streaming_chatting_height);
            y = screenHeight - height;
        } else {
            width = (int) getResources().getDimension(R.dimen.streaming_chatting_width);
            height = screenHeight - 1;
        }

        if (!visible) {
            height = 0;
        }

        setBounds(x, y, width, height);
    }

    /**
     * Reuses a child chat fragment that is already in the container, for example one the child
     * fragment manager restored. Otherwise it creates one with newInstance(true) and adds it. In
     * both cases a new ChatPresenter is built for the fragment and the streaming id, and it is not
     * kept in a field.
     */
    private void setupChatting() {
        com.naver.plug.cafe.ui.streaming.chatting.ChattingFragment fragment =
                (com.naver.plug.cafe.ui.streaming.chatting.ChattingFragment)
                        getChildFragmentManager().findFragmentById(R.id.streaming_chatting);
        if (fragment == null) {
            fragment = com.naver.plug.cafe.ui.streaming.chatting.ChattingFragment.newInstance(true);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.streaming_chatting, fragment)
                    .commit();
        }
        new com.naver.plug.cafe.ui.streaming.chatting.ChatPresenter(getActivity(), fragment, streamingId);
    }

    private void hideChattingLayout() {
        setLayoutVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the id is available before onViewCreated calls setupChatting.
        streamingId = getArguments().getString(ARG_STREAMING_ID);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The zero dim and the transparent background leave whatever lies behind the chat
            // visible. FLAG_NOT_FOCUSABLE keeps key input focus away from this window.
            window.setDimAmount(0f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.RIGHT | Gravity.TOP);
            window.setWindowAnimations(R.style.multimedia_dialog_anim);
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_chatting, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The chat always starts hidden and appears only after a VisibilityEvent with visible set
        // to true.
        hideChattingLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupChatting();
    }

    @Subscribe
    public void onVisibilityEvent(VisibilityEvent event) {
        setLayoutVisible(event.visible);
    }

    /**
     * Needs the view to exist, because getView() is dereferenced directly. The view's visibility
     * changes at once, but the window bounds are updated later through a post to the container's
     * queue.
     */
    private void setLayoutVisible(boolean visible) {
        FrameLayout layout = (FrameLayout) getView().findViewById(R.id.streaming_chatting);
        layout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        layout.post(LayoutUpdateRunnable.create(this, visible));
    }
}
