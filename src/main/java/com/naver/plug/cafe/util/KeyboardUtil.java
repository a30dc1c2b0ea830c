package com.naver.plug.cafe.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public class KeyboardUtil {

    /**
     * Only static helpers, so no instance is made.
     */
    private KeyboardUtil() {
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hide(Activity activity, View view) {
        // Flag 0 asks for no special hide behavior; only the token of the view's window matters,
        // not which view has focus.
        inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Focuses the view and opens the keyboard for it. */
    public static void showKeyboard(Activity activity, View view) {
        // Focus comes first, because the input method only opens for the view that has input
        // focus.
        view.requestFocus();
        inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the keyboard for the view when it is a text field with focus; for any other view it
     * closes the keyboard of the view's window, and never opens one.
     */
    public static void toggleKeyboard(Context context, View view) {
        // onCheckIsTextEditor() is false for views that take no text, so such views only ever
        // close the keyboard.
        if (view.isFocused() && view.onCheckIsTextEditor()) {
            inputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
