/*
 * Builds a StateListDrawable from up to four optional drawables, keyed by selected, pressed,
 * enabled and not-enabled states. Drawables that were never set are skipped. The build order sets
 * priority, because StateListDrawable uses the first state set that matches.
 */
package com.naver.plug.cafe.selector;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawableBuilder {

    private static final int[] STATE_SELECTED = new int[] {android.R.attr.state_selected};
    private static final int[] STATE_PRESSED = new int[] {android.R.attr.state_pressed};
    private static final int[] STATE_ENABLED = new int[] {android.R.attr.state_enabled};
    /**
     * The negative attribute matches when state_enabled is absent from the view's state.
     */
    private static final int[] STATE_DISABLED = new int[] {-android.R.attr.state_enabled}; // NOT stateEnabled

    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private Drawable selectedDrawable;
    private Drawable disabledDrawable;

    public StateDrawableBuilder setNormalDrawable(Drawable drawable) {
        normalDrawable = drawable;
        return this;
    }

    public StateDrawableBuilder setPressedDrawable(Drawable drawable) {
        pressedDrawable = drawable;
        return this;
    }

    public StateDrawableBuilder setSelectedDrawable(Drawable drawable) {
        selectedDrawable = drawable;
        return this;
    }

    public StateDrawableBuilder setDisabledDrawable(Drawable drawable) {
        disabledDrawable = drawable;
        return this;
    }

    /**
     * Selected is checked first, so a view that is both selected and pressed shows the selected
     * drawable. Normal is keyed on enabled, so a disabled view skips it and reaches the disabled
     * entry.
     */
    public StateListDrawable build() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (selectedDrawable != null) {
            stateListDrawable.addState(STATE_SELECTED, selectedDrawable);
        }
        if (pressedDrawable != null) {
            stateListDrawable.addState(STATE_PRESSED, pressedDrawable);
        }

        if (normalDrawable != null) {
            stateListDrawable.addState(STATE_ENABLED, normalDrawable);
        }

        if (disabledDrawable != null) {
            stateListDrawable.addState(STATE_DISABLED, disabledDrawable);
        }
        return stateListDrawable;
    }
}
