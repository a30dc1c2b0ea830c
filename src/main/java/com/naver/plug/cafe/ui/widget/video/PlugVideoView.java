package com.naver.plug.cafe.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * A VideoView that can be blown up to fill its parent and put back to its own size.
 */
public class PlugVideoView extends VideoView {
    /** The size it had before it went fullscreen; null while not fullscreen. */
    private ViewGroup.LayoutParams normalParams;

    public PlugVideoView(Context context) {
        super(context);
    }

    public PlugVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlugVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFullscreen(boolean fullscreen) {
        // Going fullscreen twice keeps the size saved the first time.
        if (fullscreen && normalParams == null) {
            // The view must already have layout params, that is be in a parent.
            ViewGroup.LayoutParams params = getLayoutParams();
            // Only width and height are kept; margins and other fields stay on the live params. A
            // copy is needed because the params are changed in place just below.
            normalParams = new ViewGroup.LayoutParams(params.width, params.height);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Setting the params again asks for a new layout; changing their fields alone would
            // not.
            setLayoutParams(params);
        } else if (!fullscreen && normalParams != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = normalParams.width;
            params.height = normalParams.height;
            setLayoutParams(params);
            normalParams = null;
        }
    }
}
