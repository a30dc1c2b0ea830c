/*
 * Drives a seek bar that sets how transparent the Glink window is, and forwards input from the
 * plug view to the activity window. Seek bar progress is the only state: window alpha is progress
 * scaled to 0–255. The plug view is adjustable (enabled, clickable, transparent background) only
 * while progress is below the maximum. bind must run first. It wires the listeners in this
 * package, which call back into dispatchTouch and dispatchGenericMotion, while
 * LayoutChangeListener writes the offset that touches are shifted by.
 */
package com.naver.plug.cafe.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.configure.AppConfig;
import com.naver.plug.cafe.ui.widget.TransparentGlinkLayout;
import com.naver.plug.cafe.util.ArticleUtils;
import com.naver.plug.cafe.util.Logger;

class TransparentSeekBarController {

    private static final Logger log = Logger.getLogger(TransparentSeekBarController.class.getSimpleName());

    private final View root;
    private final SeekBar seekBar;
    private final ViewGroup touchLayout;
    private final TransparentGlinkLayout glinkLayout;
    private final View plugView;
    /**
     * Screen position of the plug view's top-left corner, written by LayoutChangeListener. It
     * starts at (0,0), and touches are then forwarded unshifted.
     */
    final Point offset = new Point();

    TransparentSeekBarController(View view) {
        root = view;
        plugView = view.findViewById(R.id.plug_view);
        seekBar = (SeekBar) view.findViewById(R.id.transparent_seekbar);
        touchLayout = (ViewGroup) view.findViewById(R.id.glink_touch_layout);
        glinkLayout = (TransparentGlinkLayout) view.findViewById(R.id.transparent_glink);
    }

    /**
     * The seek bar is offered only when articles are supported, Glink is enabled and Glink is not
     * already showing.
     */
    private boolean canShowSeekBar(Context context) {
        return ArticleUtils.isSupported(context) && AppSdk.isGlinkEnabled() && !AppSdk.isGlinkShowing(context);
    }

    /**
     * Recomputes everything derived from progress, and the context must be an Activity or the cast
     * throws. Example: progress 50 of max 100 gives alpha 127 and an adjustable view with a
     * transparent background. At 100 the view is disabled and the background takes the
     * black2_opacity_50 color.
     */
    private void applyWindowState(Context context) {
        ((Activity) context).onWindowFocusChanged(true);
        glinkLayout.setWindowAlpha(getWindowAlpha());
        plugView.setEnabled(isAdjustable());
        plugView.setClickable(isAdjustable());
        root.setBackgroundColor(isAdjustable() ? Color.TRANSPARENT : ContextCompat.getColor(context, R.color.black2_opacity_50));
    }

    @SuppressLint("ClickableViewAccessibility")
    void bind(final Context context, AppConfig appConfig) {
        // This runs before the early return, so the window state matches progress even when the
        // seek bar stays hidden.
        applyWindowState(context);
        if (!canShowSeekBar(context)) {
            seekBar.setVisibility(View.INVISIBLE);
            return;
        }
        // Stops the touch layout from reacting to taps, clicks and long clicks.
        touchLayout.setEnabled(false);
        touchLayout.setClickable(false);
        touchLayout.setLongClickable(false);
        seekBar.setVisibility(View.VISIBLE);
        AppSdk.getGlinkView().attachSeekBar(seekBar);
        // The progress the last window was left at is back, and so is its transparency.
        applyWindowState(context);
        appConfig.setViewSize(seekBar, RelativeLayout.LayoutParams.MATCH_PARENT, 37);
        // A null thumb means loading failed, and the seek bar then keeps its default thumb.
        Drawable thumb = loadThumb(context, appConfig);
        if (thumb != null) {
            seekBar.setThumb(thumb);
            seekBar.setThumbOffset(appConfig.scaleSize(8));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is held at 10 or more, so alpha never drops to 0. Example: with max
                // 100, progress 10 gives 10*255/100 = 25.
                seekBar.setProgress(Math.max(progress, 10));
                applyWindowState(context);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // setOnClickListener also marks the view clickable, overriding the value applyWindowState
        // set until the next progress change.
        plugView.setOnClickListener(EmptyClickListener.getInstance());
        plugView.addOnLayoutChangeListener(LayoutChangeListener.create(this));
        Activity activity = (Activity) context;
        plugView.setOnGenericMotionListener(GenericMotionListener.create(this, activity));
        plugView.setOnTouchListener(PlugTouchListener.create(this, activity));
    }

    // Forwards touches to the activity window, shifted by the plug view's position on screen
    void dispatchTouch(Activity activity, MotionEvent event) {
        activity.onWindowFocusChanged(true);
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            // A copy is obtained so that offsetting it leaves the original event unchanged.
            MotionEvent copy = MotionEvent.obtain(event);
            // The shift is applied only when the recorded x is positive, so a view at x 0 sends
            // events unshifted even if y is nonzero.
            if (offset != null && offset.x > 0) {
                copy.offsetLocation(offset.x, offset.y);
            }
            activity.getWindow().injectInputEvent(copy);
        } else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.dispatchTouchEvent(event);
        }
    }

    private int getWindowAlpha() {
        // Multiplying before dividing keeps integer precision. Example: progress 37 of 100 gives
        // 9435/100 = 94.
        return seekBar.getProgress() * 255 / seekBar.getMax();
    }

    private Drawable loadThumb(Context context, AppConfig appConfig) {
        Drawable thumb = null;
        try {
            // The cast fails if the drawable is not a BitmapDrawable. That and any other exception
            // are logged, and null is returned.
            Bitmap originalBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.cf_btn_opacity_normal)).getBitmap();
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, appConfig.scaleSize(31), appConfig
                    .scaleSize(37), true);
            thumb = new BitmapDrawable(context.getResources(), scaledBitmap);
        } catch (Exception e) {
            log.error(e);
        }
        return thumb;
    }

    void dispatchGenericMotion(Activity activity, MotionEvent event) {
        // Generic motion events go to the activity unshifted, unlike touches on API 19 and above.
        activity.onWindowFocusChanged(true);
        activity.dispatchGenericMotionEvent(event);
    }

    private boolean isAdjustable() {
        // At maximum progress, alpha is 255 and the plug view stops taking input.
        return seekBar.getProgress() < seekBar.getMax();
    }
}
