package com.naver.plug.cafe.ui.streaming.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Transparent layer over the player on which a heart rises and fades for each like of a live
 * broadcast. Hearts are drawn only between show() and release().
 */
public class LikeSurfaceView extends View {
    /** How long a heart takes to rise and fade out. */
    private static final long RISE_MILLIS = 2000;

    private static class Heart {
        final long startMillis;
        /** Where the heart starts, as a fraction of the width. */
        final float startX;
        final int color;

        Heart(long startMillis, float startX, int color) {
            this.startMillis = startMillis;
            this.startX = startX;
            this.color = color;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heartPath = new Path();
    private final Random random = new Random();
    /**
     * Hearts are removed in onDraw once their time is up, so the list holds only those still in
     * the air.
     */
    private final List<Heart> hearts = new ArrayList<>();

    private boolean shown;
    private boolean smallMode;

    public LikeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        shown = true;
        invalidate();
    }

    /**
     * Drops the hearts in the air and stops drawing until show() is called again.
     */
    public void release() {
        shown = false;
        hearts.clear();
        invalidate();
    }

    /**
     * Small mode draws the hearts at half size, for the minimized player window.
     */
    public void setSmallMode(boolean smallMode) {
        this.smallMode = smallMode;
        invalidate();
    }

    /**
     * Adds one heart near the right edge, where the like button is. ownLike is true for the
     * viewer's own like (its count was set by this client): that heart is drawn in the theme
     * colour, other viewers' likes in white. Ignored while not shown.
     */
    public void addLike(boolean ownLike) {
        if (!shown) {
            return;
        }
        int color = ownLike ? AppSdk.getTheme().primaryColor : Color.WHITE;
        // This starts a heart between 75% and 90% of the width, e.g. x 750 to 900 on a 1000-px
        // view.
        hearts.add(new Heart(SystemClock.uptimeMillis(), 0.75F + random.nextFloat() * 0.15F, color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn here and no further frame is asked for, so the animation stops until
        // the next like.
        if (!shown || hearts.isEmpty()) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        float size = DisplayUtils.dpToPx(smallMode ? 12.0F : 24.0F);
        Iterator<Heart> iterator = hearts.iterator();
        while (iterator.hasNext()) {
            Heart heart = iterator.next();
            // Progress runs from 0 when the heart is added to 1 after RISE_MILLIS; 500 ms gives
            // 0.25.
            float progress = (now - heart.startMillis) / (float) RISE_MILLIS;
            if (progress >= 1.0F) {
                iterator.remove();
                continue;
            }
            // Rises over the lower two thirds of the view, swaying a little from side to side.
            float x = heart.startX * getWidth() + (float) Math.sin(progress * Math.PI * 2) * size / 2;
            // It starts one heart height above the bottom and rises by two thirds of the view's
            // height in all.
            float y = getHeight() - size - progress * getHeight() * 2 / 3;
            paint.setColor(heart.color);
            // setColor also sets the alpha, so the fade must be applied after it.
            paint.setAlpha((int) (255 * (1.0F - progress)));
            drawHeart(canvas, x, y, size);
        }

        // Frames are asked for only while hearts remain.
        if (!hearts.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * A heart of the given width, its top centre at (x, y).
     */
    private void drawHeart(Canvas canvas, float x, float y, float size) {
        float half = size / 2;
        heartPath.reset();
        // The two lobes meet at 30% of the height, and the point is at the bottom.
        heartPath.moveTo(x, y + size * 0.3F);
        heartPath.cubicTo(x, y, x - half, y, x - half, y + size * 0.3F);
        heartPath.cubicTo(x - half, y + size * 0.6F, x, y + size * 0.8F, x, y + size);
        heartPath.cubicTo(x, y + size * 0.8F, x + half, y + size * 0.6F, x + half, y + size * 0.3F);
        heartPath.cubicTo(x + half, y, x, y, x, y + size * 0.3F);
        heartPath.close();
        canvas.drawPath(heartPath, paint);
    }
}
