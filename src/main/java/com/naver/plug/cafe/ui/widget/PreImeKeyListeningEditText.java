package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText that lets a listener see keys before the keyboard (IME) does, so back can close a
 * whole input bar rather than only the keyboard.
 */
public class PreImeKeyListeningEditText extends EditText {

    /** Returns true when it handled the key, which then goes no further. */
    public interface OnKeyPreImeListener {
        /**
         * Called for both key down and key up, so a listener that acts once should check the
         * action.
         */
        boolean onKeyPreIme(View view, int keyCode, KeyEvent event);
    }

    private OnKeyPreImeListener onKeyPreImeListener;

    public PreImeKeyListeningEditText(Context context) {
        super(context);
    }

    public PreImeKeyListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreImeKeyListeningEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        this.onKeyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The EditText's own handling, which closes the keyboard on back, runs only when the
        // listener returns false.
        if (onKeyPreImeListener != null && onKeyPreImeListener.onKeyPreIme(this, keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
