/*
 * Shows a text-input dialog over the main window. show adds it to the plug fragment manager under
 * a tagged back-stack entry. createView and applyDialogParams pick the layout and window size from
 * the presenter's canceled-on-touch-outside flag, and onViewReady wires the edit field and the
 * save button. markResumed starts the presenter, then focuses the field and enlarges the main
 * window. Submitting non-empty text closes the view before handing the text to the presenter. The
 * presenter must be set before createView runs, because that method and most later steps call it.
 */
package com.naver.plug.cafe.ui.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.widget.PreImeKeyListeningEditText;
import com.naver.plug.cafe.util.KeyEventUtil;
import com.naver.plug.cafe.util.KeyboardUtil;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.StringUtil;

public class TextInputFragmentView extends DialogFragmentView implements TextInputContract.View {
    /**
     * Tag shared by show and hasBackStackEntry, so other code can tell whether this input is open.
     */
    private static final String BACK_STACK_TAG = "com.naver.glink.TEXT_INPUT_BACK_STACK";

    private TextInputContract.Presenter presenter;
    /**
     * Assigned in onViewReady, so it is null until the view is ready.
     */
    PreImeKeyListeningEditText commentEdit;
    private Button saveButton;

    public static TextInputFragmentView create(Context context) {
        return new TextInputFragmentView(context);
    }

    public TextInputFragmentView(Context context) {
        super(context);
    }

    final void submitText() {
        String text = commentEdit.getText().toString();
        // Only an empty string is rejected here, so whitespace such as "  " passes this check; the
        // text watcher in onViewReady is what disables the save button for blank text.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // close runs before sendText, so the dialog is already removed and the window height
        // restored when the presenter gets the text.
        close();
        presenter.sendText(getContext(), text);
    }

    public void close() {
        // Removing this view and giving the main window its usual height undo what focusEditText did.
        PlugFragmentManager.getInstance().remove(this);

        MainViewController.resizeWindow(false);
    }

    @Override
    public void show() {
        // The fragment is tagged with the fully qualified class name, while its back-stack entry
        // uses BACK_STACK_TAG.
        String name = TextInputFragmentView.class.getName();
        PlugFragmentManager.getInstance().beginTransaction()
                .add(this, name)
                .addToBackStack(BACK_STACK_TAG)
                .commit();
    }

    @Override
    public void setInputText(String text) {
        // Null leaves the current text untouched; any other value replaces it and puts the cursor
        // after its last character, so "abc" gives selection 3.
        if (text == null) {
            return;
        }

        commentEdit.setText(text);
        commentEdit.setSelection(text.length());
    }

    public static boolean hasBackStackEntry(PlugFragmentManager pm) {
        // True while the entry pushed by show is still on the back stack.
        return pm.getBackStackEntry(BACK_STACK_TAG) != null;
    }

    @Override
    public void setPresenter(TextInputContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Runs when the edit field loses focus. Without an input method service the keyboard is not
     * hidden, but focus is still cleared.
     */
    final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        view.clearFocus();
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected void applyDialogParams(WindowManager.LayoutParams wp) {
        // Null parameters leave the window unchanged.
        if (wp == null) {
            return;
        }

        wp.x = 0;
        wp.y = 0;
        wp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // In touch-outside mode the dialog covers the whole screen, where the root view's click
        // listener closes it; otherwise it wraps its content at the bottom-left.
        if (presenter.isCanceledOnTouchOutside()) {
            wp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            wp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        }
        wp.dimAmount = 0.0f;
        wp.format = PixelFormat.TRANSPARENT;
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        wp.horizontalMargin = 0;
        wp.dimAmount = 0;
        // Lets touches outside this window's bounds pass to the windows behind it instead of being
        // blocked.
        wp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // The keyboard starts hidden because focusEditText opens it later; ADJUST_RESIZE keeps the
        // window above the keyboard.
        wp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        int layoutId;
        // Uses the same flag as applyDialogParams, so the layout and the window size always match.
        if (presenter.isCanceledOnTouchOutside()) {
            layoutId = R.layout.fragment_input_for_canceled_on_touch_outside;
        } else {
            layoutId = R.layout.fragment_input;
        }

        return inflater.inflate(layoutId, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        // The root view closes the input on a click only in touch-outside mode.
        if (presenter.isCanceledOnTouchOutside()) {
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    close();
                }
            });
        }

        commentEdit = (PreImeKeyListeningEditText) view.findViewById(R.id.comment_edit);
        commentEdit.setFilters(presenter.getInputFilters());
        commentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // saveButton is assigned further down, but this listener fires only on later
                // edits, by which time it is set.
                saveButton.setEnabled(!StringUtil.isBlank(s.toString()));
            }
        });
        // Catching back before the input method sees it makes one press close the whole input
        // instead of only the keyboard; returning true consumes the key.
        commentEdit.setOnKeyPreImeListener((v, keyCode, event) -> {
            if (KeyEventUtil.isBackPressed(event)) {
                close();
                return true;
            }
            return false;
        });
        commentEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(commentEdit);
            }
        });

        saveButton = (Button) view.findViewById(R.id.comment_save);
        saveButton.setOnClickListener(v -> submitText());
    }

    @Override
    public void markResumed() {
        super.markResumed();

        // Runs only after onViewReady has assigned commentEdit, which setInputText needs.
        presenter.start();

        focusEditText(commentEdit);
    }

    private void focusEditText(final View view) {
        view.requestFocus();

        // The keyboard toggle waits 300 ms after the focus request; close undoes the resize on the
        // next line.
        view.postDelayed(() -> KeyboardUtil.toggleKeyboard(getContext(), view), 300);

        MainViewController.resizeWindow(true);
    }
}
