/*
 * Draws one dot per page of a ViewPager's adapter in a centred row and fills the dot of the
 * selected page. setViewPager reads the current page and registers a listener that updates it and
 * redraws. The page count is read from the adapter at each measure and draw, so no dots are
 * measured or drawn until a pager with an adapter is set.
 */
package com.naver.plug.cafe.ui.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled with the fill
 * colour, the others are pale.
 */
public class CirclePageIndicator extends View {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Radius and gap are 3 dp and 6 dp in pixels; at density 2 that is 6 px and 12 px.
        radius = 3 * density;
        gap = 6 * density;
        pagePaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
        fillPaint.setColor(Color.WHITE);
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /** Follows the pager's page from now on. */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Read once here; after that only onPageSelected changes it.
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // The dot count may have changed, so the width is measured again.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For 3 pages at density 2 with no padding this is 3*12 + 2*12 = 60 px wide and 12 px
        // tall; resolveSize then keeps within the parent's limits.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * gap);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The row is centred in the view.
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        // x starts at the first dot's centre: with width 100 and a 60 px row it is 20 + 6 = 26,
        // and each next dot is 24 px further right.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : pagePaint);
            x += 2 * radius + gap;
        }
    }
}
