package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose content is drawn see-through, so the game behind the SDK window shows through it.
 */
public class TransparentGlinkLayout extends FrameLayout {
    /**
     * 0 to 255. The value is not clamped here.
     */
    private int windowAlpha = 255;

    public TransparentGlinkLayout(Context context) {
        super(context);
    }

    public TransparentGlinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentGlinkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 0 draws nothing, 255 draws the content opaque. */
    public void setWindowAlpha(int windowAlpha) {
        this.windowAlpha = windowAlpha;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // At full alpha the offscreen layer is skipped, since the layer costs a buffer the size of
        // the view on each draw.
        if (windowAlpha >= 255) {
            super.dispatchDraw(canvas);
            return;
        }
        // The children are drawn into a layer that is then blended with the alpha as one piece,
        // so overlapping children do not show through each other.
        int saveCount = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), windowAlpha);
        super.dispatchDraw(canvas);
        // Popping the layer is what blends it onto the canvas, so it must come after the children
        // are drawn.
        canvas.restoreToCount(saveCount);
    }
}
