/*
 * A radio button tab that draws a filled red dot over its usual drawing while a flag is set;
 * setNewVisible stores the flag and invalidates, so the next onDraw adds or leaves out the dot.
 */
package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A menu tab that can show a red "new" dot at its top right corner.
 */
public class MenuRadioButton extends RadioButton {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean newVisible;

    public MenuRadioButton(Context context) {
        this(context, null);
    }

    public MenuRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public MenuRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(Color.RED);
    }

    public void setNewVisible(boolean newVisible) {
        this.newVisible = newVisible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (newVisible) {
            // The radius is 3 dp in pixels, e.g. 9 px at density 3.
            float radius = 3 * getResources().getDisplayMetrics().density;
            // The centre sits one radius inside the right and top padding, so the dot meets both
            // padding edges: width 100, right padding 10 and radius 9 give x = 81.
            canvas.drawCircle(getWidth() - getPaddingRight() - radius, getPaddingTop() + radius, radius, dotPaint);
        }
    }
}
