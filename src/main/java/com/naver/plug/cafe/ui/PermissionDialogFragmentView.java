/*
 * Shows a dialog with an optional title, one or more messages and a single confirm button.
 * newBuilder returns a Builder that collects title, messages and listener. buildPermissionDialog
 * stores them in the argument Bundle under fixed keys, and bindViews reads them back from there
 * once the view is ready. onViewReady first sizes the dialog to a fraction of the window width and
 * enables dismissal on an outside touch. The listener, when set, receives the confirm click before
 * dismiss() and is also told of every onDismiss.
 */
package com.naver.plug.cafe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.SafeClickListener;

@SuppressLint("ViewConstructor")
public class PermissionDialogFragmentView extends DialogFragmentView {

    /**
     * May be null; every use checks it first.
     */
    private AlertDialogFragmentView.DialogListener listener;

    /**
     * Builds one TextView per message. Margins are 20/15/15/5 dp, and the text size is given in
     * pixels converted from 15dp, so it does not follow the user's font scale.
     */
    private TextView createMessageTextView() {
        TextView view = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dpToPx(20),
                DisplayUtils.dpToPx(15),
                DisplayUtils.dpToPx(15),
                DisplayUtils.dpToPx(5));

        view.setLayoutParams(params);
        view.setTextColor(getResources().getColor(R.color.black1));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(15));
        return view;
    }

    public void setAlertDialogListener(AlertDialogFragmentView.DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Private, so instances come only from the Builder. The three values go into the argument
     * Bundle under the same keys that bindViews reads.
     */
    private PermissionDialogFragmentView(Context context, String title, String[] messageList, String positiveName,
                                         AlertDialogFragmentView.DialogListener listener) {
        super(context);

        Bundle bundle = new Bundle();
        bundle.putStringArray("com.naver.glink.ARG_MESSAGE", messageList);

        bundle.putString("com.naver.glink.ARG_TITLE", title);
        bundle.putString("com.naver.glink.ARG_POSITIVE_NAME", positiveName);

        setArguments(bundle);
        setAlertDialogListener(listener);
    }

    public static PermissionDialogFragmentView.Builder newBuilder(Context context, String... message) {
        return new PermissionDialogFragmentView.Builder(context, message);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.alert_permission_dialog, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedState) {
        // 태블릿에서는 가로 절반, 폰에서는 가로 80%를 사용.
        WindowManager wm =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point windowPoint = new Point();
        // If the WindowManager is null, windowPoint stays at 0,0 and the dialog width becomes 0.
        if (wm != null) {
            wm.getDefaultDisplay().getSize(windowPoint);
        }
        int dialogWidth;
        // Tablets use half the window width and phones use 80%; for example, a 1080px phone width
        // gives 864 and a 1600px tablet width gives 800.
        if (AppSdk.isTablet()) {
            dialogWidth = (int) ((double) windowPoint.x * 0.5);
        } else {
            dialogWidth = (int) ((double) windowPoint.x * 0.8);
        }

        View dialogLayout = view.findViewById(R.id.dialog_layout);
        dialogLayout.getLayoutParams().width = dialogWidth;
        setCanceledOnTouchOutside(true, dialogLayout);
        bindViews(view);
    }

    /**
     * 인자로 받은 제목, 메시지, 확인 버튼 이름을 뷰에 채운다.
     */
    protected void bindViews(View view) {
        String[] message = getArguments().getStringArray("com.naver.glink.ARG_MESSAGE");
        String title = getArguments().getString("com.naver.glink.ARG_TITLE");

        String positiveName = getArguments().getString("com.naver.glink.ARG_POSITIVE_NAME");

        ViewGroup messageContainer = view.findViewById(R.id.dialog_message_layout);
        TextView positiveButton = view.findViewById(R.id.dialog_confirm);

        View titleContainer = view.findViewById(R.id.dialog_title_layout);
        TextView titleText = view.findViewById(R.id.dialog_title_text);
        if (!TextUtils.isEmpty(title)) {
            titleContainer.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            titleContainer.setVisibility(View.GONE);
        }

        // A null array adds no messages, and null or empty entries are skipped, so only non-empty
        // entries get their own view.
        if (message != null) {
            for (String msg : message) {
                if (TextUtils.isEmpty(msg)) {
                    continue;
                }
                TextView textView = createMessageTextView();
                setMessageText(textView, msg);

                messageContainer.addView(textView);
            }
        }

        // Without a button name, the button is hidden and no click listener is attached.
        if (!TextUtils.isEmpty(positiveName)) {
            positiveButton.setText(positiveName);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The listener hears the positive click while the dialog is still showing;
                    // dismiss() follows.
                    if (listener != null) {
                        listener.onClick(PermissionDialogFragmentView.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismiss();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
        }
    }

    private void setMessageText(TextView messageTextView, String message) {
        // Html.fromHtml treats raw newlines as whitespace, so they are turned into <br> to keep
        // line breaks. Any other markup in the message is rendered as HTML too.
        String htmlStr = message.replaceAll("\n", "<br>");
        messageTextView.setText(Html.fromHtml(htmlStr));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

    /**
     * Builder for this dialog, reached only through newBuilder because its constructor is private.
     */
    public static class Builder extends AlertDialogFragmentView.AlertDialogBuilderBase {
        protected String[] messages;
        protected String title;

        @Override
        public AlertDialogFragmentView.AlertDialogBuilderBase withMessage(String... messages) {
            return setMessageList(messages);
        }

        @Override
        public DialogFragmentView create() {
            return buildPermissionDialog();
        }

        /**
         * The title may still be null here, which hides the title area in bindViews.
         */
        public PermissionDialogFragmentView buildPermissionDialog() {
            // The positive button label comes from AlertDialogFragmentView.getConfirmText(); the
            // title may still be null, which hides the title area.
            return new PermissionDialogFragmentView(context, title, messages, AlertDialogFragmentView.getConfirmText(), listener);
        }

        private Builder(Context context, String... message) {
            super(context);
            // The varargs array from newBuilder becomes the initial message list, and later
            // setters replace it.
            this.messages = message;
        }

        public PermissionDialogFragmentView.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PermissionDialogFragmentView.Builder setMessageList(String... messages) {
            this.messages = messages;
            return this;
        }

        @Override
        public AlertDialogFragmentView.AlertDialogBuilderBase setListener(AlertDialogFragmentView.DialogListener listener) {
            // Returns the base builder type, so setTitle is not reachable from this result without
            // a cast.
            super.setListener(listener);
            return this;
        }

        @Override
        public void show() {
            super.show();
        }
    }

}
