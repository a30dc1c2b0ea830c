/*
 * Hosts a FragmentView inside its own Dialog window, with its lifecycle driven by
 * PlugFragmentManager transactions. showWithTag adds the view with a back stack entry.
 * showInOwnWindow builds the window parameters, creates the dialog and shows it; dismiss and
 * cancel remove the view again through a transaction. The back key reaches dispatchKeyEvent,
 * either from the view itself or forwarded by BackKeyDialog. It pops one back stack entry, or
 * closes the SDK when the stack is empty. The dialog is also taken down on an orientation change,
 * and optionally on a tap outside a chosen view.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.util.KeyEventUtil;
import com.naver.plug.cafe.util.Logger;

public class DialogFragmentView extends FragmentView implements DialogInterface {
    public static final String TAG = "DialogFragmentView";
    private static final Logger logger = Logger.getLogger(DialogFragmentView.class.getSimpleName());
    /**
     * Null until showInOwnWindow runs.
     */
    protected Dialog plugDialog;
    /**
     * After showInOwnWindow this holds the dialog window's attributes as read back from the
     * window; onDestroy sets it to null.
     */
    private WindowManager.LayoutParams windowParams;
    /** The Configuration orientation the window was shown in. */
    private int shownOrientation;
    /**
     * Set through setCanceledOnTouchOutside(boolean, View). The dialog's own outside-touch cancel
     * is turned off in createDialog.
     */
    private boolean cancelOutsideTouch;
    private View cancelOutsideView;
    private String tagName;

    @Override
    public void init(Context context) {
        // Runs from the FragmentView constructor, before this class's constructor body.
        super.init(context);
        cancelOutsideTouch = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setEnabled(false);
            setClickable(true);
        }

        setOnClickListener(CloseClickListener.getInstance());
    }

    public DialogFragmentView(Context context) {
        super(context);
    }

    /**
     * The feature request has to come before setContentView. Clearing FLAG_NOT_FOCUSABLE lets the
     * window take key input such as the back key.
     */
    private Dialog createDialog() {
        Dialog dialog = new BackKeyDialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(this);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void removeFromParent() {
        try {
            if (plugDialog != null && plugDialog.isShowing()) {
                // Taking this view out of the content frame lets it detach from the dialog. When
                // the frame cannot be found, swapping in a blank view drops this view instead.
                ViewGroup contentView = (ViewGroup) plugDialog.findViewById(android.R.id.content);

                if (contentView != null) {
                    contentView.removeView(this);
                } else {
                    plugDialog.setContentView(new View(getContext()));
                }

                plugDialog.dismiss();
            }
            // Runs whether or not a dialog was showing. Any exception is printed and swallowed, so
            // the call never throws.
            removeAllViews();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same removal as dismiss; it does not go through the Dialog's cancel.
     */
    public void cancel() {
        logger.log("cancel");
        PlugFragmentManager.Transaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        logger.log("onDestroy");
        windowParams = null;
        cancelOutsideView = null;
        tagName = null;
        // The onDismiss hook runs here with this view as the DialogInterface, after the fields
        // above are already cleared.
        onDismiss(this);
        super.onDestroy();
    }


    public void dismiss() {
        logger.log("dismiss");
        PlugFragmentManager.Transaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both branches consume the back key. With entries on the back stack only one is popped;
        // with none, the view is dismissed and the SDK is closed.
        if (KeyEventUtil.isBackPressed(event)) {
            if (PlugFragmentManager.getInstance().getBackStackCount() > 0) {
                PlugFragmentManager.getInstance().popBackStack();
                return true;
            } else {
                dismiss();
                AppSdk.close(getContext());
                return true;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }


    public Dialog getPlugDialog() {
        return plugDialog;
    }


    /**
     * Null before showInOwnWindow and after onDestroy.
     */
    public WindowManager.LayoutParams getWindowParam(){
        return windowParams;
    }

    public int getShownOrientation() {
        return shownOrientation;
    }

    @Override
    public void createContent() {
        super.createContent();
        // Taking focus lets key events such as back reach dispatchKeyEvent.
        requestFocus();
    }

    @Override
    public void showInOwnWindow() {
        super.showInOwnWindow();
        // A dialog from an earlier show is dismissed first, so showing twice does not leave two
        // windows.
        if (isAttachedToWindow() && plugDialog != null) {
            Log.e(TAG, "This FragmentView is aleady added to window!");
            plugDialog.dismiss();
        }
        try {
            // When running in the service window, reuse its window parameters.
            if (AppSdk.isServiceWindowMode(getContext())) {
                WindowManager.LayoutParams params = AppSdk.getServiceWindowParams(getContext());
                if (params != null) {
                    // Copies the service window's parameters, so the original service params are
                    // not changed by the settings below.
                    windowParams = new WindowManager.LayoutParams();
                    windowParams.copyFrom(params);
                    Log.d(TAG, "copy from service window");
                }
            }
            // Only fills in defaults when nothing was copied. A value left from an earlier show is
            // kept.
            if (windowParams == null) {
                windowParams = new WindowManager.LayoutParams();
                if (AppSdk.isServiceWindowMode(getContext())) {
                    windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            }
            plugDialog = createDialog();
            // Applied after the copy, so size, gravity, dim and animation always come from
            // applyDialogParams, while existing flags are kept because they are ORed in.
            applyDialogParams(windowParams);
            plugDialog.getWindow().setAttributes(windowParams);
            windowParams = plugDialog.getWindow().getAttributes();
            // Recorded before the dialog shows, so onConfigurationChanged has a reference to
            // compare against.
            shownOrientation = getResources().getConfiguration().orientation;
            plugDialog.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        Log.e(TAG, "onConfigurationChanged " + config.orientation);
        // The dialog is taken down when the device orientation differs from the one the window
        // was shown in.
        if (config.orientation != shownOrientation) {
            // Dismisses the dialog and removes this view's children; super still runs afterwards.
            removeFromParent();
        }
        super.onConfigurationChanged(config);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        logger.log("onTouchEvent");

        if (cancelOutsideTouch) {
            logger.log("isCancelOutsideTouch is true");
            // Only ACTION_UP is checked, and the raw screen coordinates are compared with the
            // chosen view's on-screen bounds. The event is always passed on to super.
            int action = ev.getAction();
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();

            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (!isInsideView(cancelOutsideView, x, y)) {
                        dismiss();
                    }
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    public void setCanceledOnTouchOutside(boolean cancel, View view) {
        logger.log("setCanceledOnTouchOutside");
        cancelOutsideView = view;
        cancelOutsideTouch = cancel;

    }

    /**
     * Hiding keeps the dialog and this view in place, so showing again brings back the same
     * window.
     */
    protected void setDialogHidden(boolean hidden) {
        if (plugDialog != null) {
            if (hidden) {
                plugDialog.hide();
            } else {
                plugDialog.show();
            }
        }
    }

    @Override
    public void setTag(Object tag) {
        // A tag that is not a String leaves tagName unchanged, so getTag then still returns the
        // earlier String tag or null.
        if (tag instanceof String) {
            this.tagName = (String) tag;
        }
        super.setTag(tag);
    }

    @Override
    public String getTag() {
        return tagName;
    }

    /**
     * Protected so subclasses can change the window setup. The default wraps content, centres it,
     * dims what is behind it to 0.6, and ORs its flags into any flags already present.
     */
    protected void applyDialogParams(WindowManager.LayoutParams dialogParams) {
        if (dialogParams != null) {
            dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogParams.gravity = Gravity.CENTER;
            dialogParams.dimAmount = 0.6f;
            dialogParams.format = PixelFormat.TRANSPARENT;
            dialogParams.windowAnimations = android.R.style.Animation_Dialog;
            dialogParams.flags |=
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
    }

    /**
     * Has no effect before showInOwnWindow has created the dialog.
     */
    protected void setDialogSize(int width, int height) {
        if (plugDialog != null) {
            plugDialog.getWindow().setLayout(width, height);
        }
    }

    public void showWithTag(String tag) {
        if (tag == null) {
            // With no tag given, the class's simple name followed by the current millisecond time
            // is used as the tag.
            tag = getClass().getSimpleName() + System.currentTimeMillis();
        }
        setTag(tag);
        PlugFragmentManager.Transaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        transaction.add(this, tag);
        // The back stack entry uses the same tag, which is what lets the back key in
        // dispatchKeyEvent pop this view.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * A null view counts as inside, so an outside tap never dismisses without a view. Edges count
     * as inside: a view at 100,200 of size 300 by 400 contains every x from 100 to 400, and x 401
     * is outside.
     */
    private boolean isInsideView(View view, int x, int y) {
        if (view == null) {
            return true;
        }

        boolean ret = true;

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        if (x < location[0] || x > location[0] + view.getWidth() ||
                y < location[1] || y > location[1] + view.getHeight()) {
            ret = false;
        }

        return ret;
    }

    /**
     * Sends the dialog's back key and cancel through the fragment manager, so the dialog and the
     * back stack stay in step.
     */
    private class BackKeyDialog extends Dialog {

        BackKeyDialog(Context context) {
            super(context);
        }

        @Override
        public void cancel() {
            logger.log("cancel");
            // Pops one back stack entry, when there is one, before the dialog cancels.
            if (PlugFragmentManager.getInstance().getBackStackCount() > 0) {
                PlugFragmentManager.getInstance().popBackStack();
            }
            super.cancel();
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (KeyEventUtil.isBackPressed(event)) {
                // The back key is always consumed here, and the outer view decides whether to pop
                // the back stack or close.
                DialogFragmentView.this.dispatchKeyEvent(event);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }
}
