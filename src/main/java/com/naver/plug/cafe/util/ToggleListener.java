package com.naver.plug.cafe.util;

import android.view.View;

/**
 * A click listener holding an on/off state: each click flips it and reports the new state.
 */
public abstract class ToggleListener implements View.OnClickListener {
    private boolean toggled;

    /** Starts off. */
    public ToggleListener() {
        this(false);
    }

    public ToggleListener(boolean toggled) {
        // The starting state is not reported; onToggle first runs on a click or on setToggled().
        this.toggled = toggled;
    }

    @Override
    public void onClick(View v) {
        setToggled(!toggled);
    }

    /** Sets the state without a click and reports it. */
    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        // It reports every time, even when the state does not change.
        onToggle(toggled);
    }

    public abstract void onToggle(boolean toggled);
}
