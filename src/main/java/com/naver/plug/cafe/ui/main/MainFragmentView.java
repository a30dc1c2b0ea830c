/*
 * Hosts the SDK's main window as a dialog. create stores the start target in the arguments and
 * restoreState reads it back. onViewReady builds the header, the seek-bar controller, the
 * custom-view container and the tabs. While resumed, the view is registered on the event bus for
 * uploader events, and it leaves fullscreen video when paused. Back presses go to a shown custom
 * web view first, then fullscreen video, then the write screen or back stack, and otherwise close
 * the SDK. collapse and applyStartTo hide and restore the dialog, and on Android N and later they
 * also shrink the window to zero size and back.
 */
package com.naver.plug.cafe.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkEventHelper;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.ui.write.CropLauncher;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.util.KeyEventUtil;
import com.naver.plug.cafe.util.KeyboardUtil;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootUploaderEvent;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;
import com.squareup.otto.Subscribe;

public class MainFragmentView extends DialogFragmentView {
    private static final Logger LOG = Logger.getLogger(MainFragmentView.class.getSimpleName());

    /**
     * Header, controller and container are set in initViews; FullscreenCallbackWrapper reaches
     * customViewContainer and customViewCallback directly.
     */
    MainHeaderView header;
    TransparentSeekBarController controller;
    ViewGroup customViewContainer;
    /**
     * Non-null exactly while a web custom view is shown: set in showCustomView and cleared by the
     * wrapper's onCustomViewHidden.
     */
    CustomViewCallback customViewCallback;
    private PlugVideoView fullscreenVideo;
    /**
     * True after collapse; applyStartTo clears it and passes the old value to the write screen.
     */
    private boolean collapsed;
    private StartTo startTo;
    /**
     * Set in initViews to true on API 24 and above; collapse and applyStartTo resize the window
     * only when it is true.
     */
    private boolean useWindowResize;

    public static MainFragmentView create(Context context, StartTo startTo) {
        MainFragmentView mainFragmentView = new MainFragmentView(context);
        Bundle args = new Bundle();
        // The key must match the one restoreState reads.
        args.putParcelable("com.naver.glink.ARG_START_TO", startTo);
        mainFragmentView.setArguments(args);
        return mainFragmentView;
    }

    public MainFragmentView(Context context) {
        super(context);
    }

    @Override
    public void markResumed() {
        super.markResumed();

        BusHelper.register(this);
    }

    @Override
    public void markPaused() {
        super.markPaused();

        // A paused view never keeps a video fullscreen; unregistering pairs with the register in
        // markResumed, so bus events arrive only while resumed.
        exitFullscreenVideo();

        BusHelper.unregister(this);
    }

    private void exitFullscreenVideo() {
        if (fullscreenVideo != null) {
            this.fullscreenVideo.setFullscreen(false);
            this.fullscreenVideo = null;
        }
    }

    public void hideCustomView() {
        // Does nothing when no custom view is shown; otherwise the wrapper removes the view and
        // clears this field.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The checks run in priority order: with a custom view shown and two back-stack entries,
        // the first back press only hides the custom view.
        if (KeyEventUtil.isBackPressed(event)) {
            if (customViewCallback != null) {
                hideCustomView();
                return true;
            }
            if (fullscreenVideo != null) {
                exitFullscreenVideo();
                return true;
            }
            if (PlugFragmentManager.getInstance().getBackStackCount() > 0) {
                // Moot channels ask the Moot write screen and other channels the cafe write screen
                // to handle back when one exists; otherwise the stack is popped. Either way the
                // press is consumed.
                if (!AppSdk.getChannelConfig().isMoot()) {
                    WriteFragmentView write = TabsHelper.getWriteFragment();
                    if (write != null) {
                        write.onBackPressed();
                    } else {
                        popOrFinish();
                    }
                } else {
                    final MootWriteFragmentView write = TabsHelper.getMootWriteFragment();
                    if (write != null) {
                        write.onBackPressed();
                    } else {
                        popOrFinish();
                    }
                }

                return true;
            }

            // With nothing fullscreen and an empty back stack, back removes this view and closes
            // the SDK.
            removeFromParent();
            AppSdk.close(getContext());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void popOrFinish() {
        // A tab's own screen is not on the back stack, so popping the last entry returns to the
        // tab; only with nothing to pop does the SDK close.
        if (PlugFragmentManager.getInstance().getBackStackCount() == 0) {
            AppSdk.close(getContext());
        } else {
            PlugFragmentManager.getInstance().popBackStack();
        }
    }

    private void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // The collapsed flag is passed straight through as setDialogHidden's argument.
        setDialogHidden(collapsed);
    }

    public void collapse() {
        setCollapsed(true);

        KeyboardUtil.toggleKeyboard(getContext(), this);

        // On API 24 and above the collapsed window also becomes invisible with zero width and
        // height; applyStartTo reverses this.
        if (useWindowResize) {
            plugDialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams params = plugDialog.getWindow().getAttributes();
            params.width = 0;
            params.height = 0;

            WindowManager wm = plugDialog.getWindow().getWindowManager();
            if (null != wm) {
                wm.updateViewLayout(plugDialog.getWindow().getDecorView(), params);
            }
        }
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("plug", "plug plug onAttachedToWindow");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // When the SDK is not initialized it is closed and home is started. The next check reads
        // the initialization state after that.
        if (!AppSdk.isInitialized()) {
            AppSdk.close(getContext());
            Glink.startHome(getContext());
        }
        if (AppSdk.isInitialized()) {
            // An orientation change away from the one the window was shown in restarts the SDK to
            // rebuild its layout.
            if (newConfig.orientation != getShownOrientation()) {
                AppSdk.restart(getContext(), false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("plug", "plug plug onDetachedFromWindow");
    }

    public void setFullscreenVideoView(PlugVideoView videoPlayer) {
        fullscreenVideo = videoPlayer;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        Bundle arguments = getArguments();
        if (null != arguments) {
            this.startTo = arguments.getParcelable("com.naver.glink.ARG_START_TO");
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_main, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        LOG.debug("onViewCreated");

        initViews(view);
    }

    @Override
    protected void applyDialogParams(WindowManager.LayoutParams wp) {
        if (wp == null) {
            return;
        }

        wp.x = 0;
        wp.y = 0;
        wp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // One pixel less than the configured screen height, so 1920 gives 1919;
        // resizeWindow(false) and applyStartTo use the same value.
        wp.height = AppSdk.getConfig().getScreenSize().y - 1;
        wp.gravity = Gravity.CENTER;
        wp.dimAmount = 0.0f;
        wp.format = PixelFormat.TRANSPARENT;
        wp.windowAnimations = android.R.style.Animation_Dialog;
        wp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // ADJUST_PAN moves the window to keep the focused field visible, unlike the text input's
        // ADJUST_RESIZE.
        wp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    public void resizeWindow(boolean enableFullscreen) {
        // true gives MATCH_PARENT and false gives the screen height minus one; the current width
        // is kept.
        int heightValue = enableFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : AppSdk.getConfig().getScreenSize().y - 1;

        setDialogSize(getWindowParam().width, heightValue);
    }

    public void showCustomView(View view, CustomViewCallback callback) {
        // A second custom view while one is shown is refused at once through its own callback, and
        // the first stays.
        if (customViewCallback != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The view must be a ViewGroup, or this cast throws.
        SurfaceView surfaceView = findSurfaceView((ViewGroup) view);
        if (surfaceView != null) {
            // Places the video surface above its window so it draws over the rest of the UI.
            surfaceView.setZOrderOnTop(true);
        }

        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.addView(view);

        // Stored wrapped so that back presses and hideCustomView also remove the view from the
        // container.
        customViewCallback = FullscreenCallbackWrapper.wrap(this, view, callback);
    }

    private void initViews(View view) {
        header = new MainHeaderView(this);
        header.bind(getContext(), AppSdk.getConfig());

        controller = new TransparentSeekBarController(this);
        controller.bind(getContext(), AppSdk.getConfig());

        customViewContainer = (ViewGroup) view.findViewById(R.id.custom_view_layout);

        TabsHelper.show(getContext(), view, startTo);

        // Evaluated once per view creation; collapse and applyStartTo read it.
        useWindowResize = Build.VERSION_CODES.N <= Build.VERSION.SDK_INT;
    }

    private SurfaceView findSurfaceView(ViewGroup viewGroup) {
        // Depth-first: a child group is searched before the child itself is tested, and the first
        // SurfaceView found wins; null when there is none.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                SurfaceView childResult = findSurfaceView((ViewGroup) childView);
                if (childResult != null) {
                    return childResult;
                }
            }

            if (childView instanceof SurfaceView) {
                return (SurfaceView) childView;
            }
        }

        return null;
    }

    public void applyStartTo(StartTo startTo) {
        // A null target skips navigation but still uncollapses. WRITE passes the collapsed flag as
        // it was before setCollapsed(false) below.
        if (null != startTo) {
            switch (startTo.type) {
                case ARTICLE:
                    TabsHelper.showArticle(startTo.articleId);
                    break;
                case WRITE:
                    TabsHelper.showWriteArticle(startTo.writeMenuId, false, collapsed);
                    break;
                case MENU:
                    TabsHelper.showArticles(startTo.menuId, false, false);
                    break;
                default:
                    break;
            }
        }

        setCollapsed(false);

        // Undoes collapse on API 24 and above: visible decor view, full width and screen height
        // minus one.
        if (useWindowResize) {
            plugDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
            WindowManager.LayoutParams params = plugDialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = AppSdk.getConfig().getScreenSize().y - 1;
            WindowManager wm = plugDialog.getWindow().getWindowManager();
            if (null != wm) {
                wm.updateViewLayout(plugDialog.getWindow().getDecorView(), params);
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onUploaderEvent(MootUploaderEvent event) {
        MootUploaderEvent.BROAD_TYPE type = event.type;
        // Progress events are ignored, SUCCESS finishes the posting, ERROR shows the event
        // message, and any other type does nothing.
        if (type == MootUploaderEvent.BROAD_TYPE.GOING || type == MootUploaderEvent.BROAD_TYPE.EACH_DOWNLOAD_COMEPLETE) {
            return;
        }
        if (type == MootUploaderEvent.BROAD_TYPE.SUCCESS) {
            onPostingComplete(event.stepData);
        } else if (type == MootUploaderEvent.BROAD_TYPE.ERROR) {
            AlertDialogFragmentView
                    .messageDialog(getContext(), event.message)
                    .show();
        }
    }

    private void onPostingComplete(PostingStepData stepData) {
        final Post post = stepData.getPost();
        // Casts the board number to int for the completion event, then releases the crop launcher
        // and shows the saved toast.
        BusHelper.post(new MootWriteFragmentView.WriteCompleteEvent((int) post.getBoardNo()));
        CropLauncher.release(getContext());

        Toast.makeText(getContext(), R.string.article_save_complete_message, Toast.LENGTH_SHORT).show();

        // Edits of an existing post skip the article-posted notification.
        if (!stepData.isModification()) {
            SdkEventHelper.notifyArticlePosted((int) post.getBoardNo(), stepData.getImageCount(), stepData.getVideoCount());
        }
    }
}
