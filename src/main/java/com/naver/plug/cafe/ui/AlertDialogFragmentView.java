/*
 * Shows an alert dialog with a message and up to two buttons, built through fluent builders and
 * reported to a chainable DialogListener. A builder gathers the message, button labels and
 * listener. It then creates the view with those texts stored in its arguments bundle, and
 * showWithTag displays it. When the view is ready, it sizes the dialog from the screen width and
 * fills in the texts, hiding any part whose text is empty. A button tap calls the listener's
 * onClick with the positive or negative code and then dismisses the dialog. Any other dismissal is
 * reported as a cancel, and when a listener is set, each dismissal ends in its onDismiss.
 */
package com.naver.plug.cafe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.Arrays;

public class AlertDialogFragmentView extends DialogFragmentView {

    /**
     * A listener can wrap a parent listener, so an outer handler sees the same events as the one
     * it wraps.
     */
    public static abstract class DialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener{

        /**
         * Set by the first click, dismissal or notifyFinished call, and never cleared.
         */
        private boolean handled = false;
        /**
         * An optional outer listener that receives each cancel, click and dismissal before this
         * listener handles it.
         */
        private DialogListener parent = null;

        public DialogListener() {

        }

        public DialogListener(DialogListener parent) {
            this.parent = parent;
        }

        public void onPositive(DialogInterface dialog, int which) {
        }

        public void onNegative(DialogInterface dialog, int which) {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (parent != null) {
                parent.onCancel(dialog);
            }
        }

        /**
         * The parent gets the raw click before this listener's positive or negative hooks run,
         * and runs its own hook from it; onPositive and onNegative do not forward it again.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (parent != null) {
                parent.onClick(dialog, which);
            }

            if (which == DialogInterface.BUTTON_POSITIVE) {
                onPositive(dialog, which);
            }

            if (which==DialogInterface.BUTTON_NEGATIVE) {
                onNegative(dialog, which);
            }

            // The first click or dismissal marks the listener handled, so later clicks and
            // dismissals skip this block and it runs at most once per listener.
            if (!handled) {
                handled = true;
                notifyFinished(dialog);
            }

        }

        /**
         * Not tied to a platform interface here; AlertDialogFragmentView.onDismiss calls it on
         * every dismissal, after any onCancel.
         */
        public void onDismiss(DialogInterface dialog) {
            if(parent != null) {
                parent.onDismiss(dialog);
            }

            if (!handled) {
                handled = true;
                notifyFinished(dialog);
            }
        }

        /**
         * Returns at once once handled is set; otherwise it forwards to the parent and marks this
         * listener handled, so each listener passes the notice on at most once.
         */
        public void notifyFinished(DialogInterface dialog) {
            if(handled) return;
            if(parent != null) {
                parent.notifyFinished(dialog);
            }
            handled = true;
        }
    }

    /**
     * For example, null gives "", {"Hi"} gives "Hi", and {"a", "b"} gives "[a, b]". An empty array
     * gives "[]", which still counts as a non-empty message when shown.
     */
    protected static String joinMessage(String[] messages) {
        if (messages == null) return "";
        if (messages.length == 1) return messages[0];
        return Arrays.toString(messages);
    }

    /**
     * B is the concrete builder type, so chained setters return the subclass; T is the view that
     * create produces.
     */
    public static abstract class AlertDialogBuilderBase<B extends AlertDialogBuilderBase<B, T>, T extends DialogFragmentView> {
        protected Context context;
        DialogListener listener;

        AlertDialogBuilderBase(Context context) {
            this.context = context;
        }

        public abstract B withMessage(String... message);

        public void show() {
            // A null tag makes showWithTag give the dialog a tag of its own.
            this.create().showWithTag(null);
        }

        public abstract T create();

        public B setListener(DialogListener listener) {
            this.listener = listener;
            // The unchecked cast is valid because each concrete builder declares itself as B.
            return (B)this;
        }

    }

    public static class SingleMessageDialogBuilder extends AlertDialogBuilderBase<SingleMessageDialogBuilder, DialogFragmentView> {

        protected String message;

        private SingleMessageDialogBuilder(Context context, String message) {
            super(context);
            this.message = message;
        }

        public SingleMessageDialogBuilder setMessage(String...message) {
            this.message = joinMessage(message);
            return this;
        }

        @Override
        public SingleMessageDialogBuilder setListener(DialogListener listener) {
            return super.setListener(listener);
        }

        @Override
        public void show() {
            super.show();
        }

        @Override
        public DialogFragmentView create() {
            return buildDialog();
        }

        public AlertDialogFragmentView buildDialog() {
            // A null negative label leaves the cancel button hidden, so this dialog has only a
            // confirm button.
            return new AlertDialogFragmentView(context, message, getConfirmText(), null, listener);
        }

        @Override
        public SingleMessageDialogBuilder withMessage(String... message) {
            return setMessage(message);
        }
    }

    public static class TwoButtonDialogBuilder extends AlertDialogBuilderBase<TwoButtonDialogBuilder, DialogFragmentView> {

        protected String message;
        protected String positiveText;
        protected String negativeText;

        private TwoButtonDialogBuilder(Context context, String message) {
            super(context);
            this.message = message;
        }

        public TwoButtonDialogBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public TwoButtonDialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        @Override
        public DialogFragmentView create() {
            return buildDialog();
        }

        public TwoButtonDialogBuilder setMessage(String...message) {
            this.message = joinMessage(message);
            return this;
        }

        /**
         * A null label falls back to the localized confirm or cancel text, but an empty string is
         * passed through and hides that button in populateViews.
         */
        public AlertDialogFragmentView buildDialog() {
            return new AlertDialogFragmentView(
                    context,
                    message,
                    positiveText == null ? getConfirmText() : positiveText,
                    negativeText == null ? getCancelText() : negativeText,
                    listener);
        }

        @Override
        public TwoButtonDialogBuilder withMessage(String... message) {
            return setMessage(message);
        }

        @Override
        public TwoButtonDialogBuilder setListener(DialogListener listener) {
            return super.setListener(listener);
        }

        @Override
        public void show() {
            super.show();
        }
    }

    public static SingleMessageDialogBuilder messageDialog(Context context, String message) {
        return new SingleMessageDialogBuilder(context, message);
    }

    public static TwoButtonDialogBuilder twoButtonDialog(Context context, String message) {
        return new TwoButtonDialogBuilder(context, message);
    }

    protected static String getConfirmText() {
        return AppSdk.getString(R.string.confirm);
    }

    private static String getCancelText() {
        return AppSdk.getString(R.string.cancel);
    }

    protected DialogListener listener;

    public void setAlertDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    private boolean dismissedByButton;

    public AlertDialogFragmentView(Context context) {
        super(context);
    }

    /**
     * The texts travel in the arguments bundle, not in fields, so populateViews reads them back
     * from getArguments.
     */
    private AlertDialogFragmentView(Context context, String message, String positiveText, String
        negativeText, DialogListener listener) {
        super(context);

        Bundle bundle = new Bundle();
        bundle.putString("com.naver.glink.ARG_MESSAGE", message);
        bundle.putString("com.naver.glink.ARG_POSITIVE_NAME", positiveText);
        bundle.putString("com.naver.glink.ARG_NEGATIVE_NAME", negativeText);
        setArguments(bundle);

        setAlertDialogListener(listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.alert_dialog, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {

        // If the window service is unavailable, screenSize stays at (0, 0) and the computed width
        // is 0.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();

        if (wm != null) {
            wm.getDefaultDisplay().getSize(screenSize);
        }

        // The dialog takes half the screen width in landscape and 80% in portrait; for example, a
        // 1080-pixel-wide portrait screen gives a width of 864.
        double sizeRatio = AppSdk.isLandscape() ? 0.5 : 0.8;

        int width = (int) (screenSize.x * sizeRatio);

        View dialogLayout = view.findViewById(R.id.dialog_layout);
        dialogLayout.getLayoutParams().width = width;
        // Touches outside dialogLayout cancel the dialog, and that dismissal reaches the listener
        // as onCancel.
        setCanceledOnTouchOutside(true, dialogLayout);

        populateViews(view);
    }

    protected void populateViews(View dialogView) {

        String message = getArguments().getString("com.naver.glink.ARG_MESSAGE");
        String positiveText = getArguments().getString("com.naver.glink.ARG_POSITIVE_NAME");
        String negativeText = getArguments().getString("com.naver.glink.ARG_NEGATIVE_NAME");

        TextView messageView = (TextView) dialogView.findViewById(R.id.dialog_message);
        TextView confirmButton = (TextView) dialogView.findViewById(R.id.dialog_confirm);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.dialog_cancel);

        // Each view is shown only when its text is non-empty; otherwise it is GONE, so no empty
        // space remains.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            confirmButton.setText(positiveText);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // The listener hears the click before dismiss runs, so onClick always comes
                    // before onDismiss for a button tap.
                    if (listener != null)
                        listener.onClick(AlertDialogFragmentView.this, DialogInterface.BUTTON_POSITIVE);
                    // This flag must be set before dismiss, so that onDismiss does not also report
                    // the tap as a cancel.
                    dismissedByButton = true;
                    dismiss();
                }
            });
        } else {
            confirmButton.setVisibility(View.GONE);
        }



        // Mirrors the confirm button, but reports BUTTON_NEGATIVE.
        if (!TextUtils.isEmpty(negativeText)) {
            cancelButton.setText(negativeText);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (listener != null)
                        listener.onClick(AlertDialogFragmentView.this, DialogInterface.BUTTON_NEGATIVE);
                    dismissedByButton = true;
                    dismiss();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Back presses and outside touches leave dismissedByButton false, so they are reported as
        // a cancel.
        if (!dismissedByButton && listener != null) {
            listener.onCancel(dialog);
        }

        // Runs on every dismissal, after any onCancel above.
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

}
