package com.naver.plug.cafe.ui.widget.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The tab bar's loading spinner: a progress bar that always turns (no set progress).
 */
public class PlugProgressbar extends ProgressBar {

    public PlugProgressbar(Context context) {
        this(context, null);
    }

    public PlugProgressbar(Context context, AttributeSet attrs) {
        // Uses the platform's default spinner style, so the look follows the theme.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public PlugProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so every instance spins.
        setIndeterminate(true);
    }
}
