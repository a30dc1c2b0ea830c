package com.naver.plug.cafe.ui.profile.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.naver.plug.cafe.util.DisplayUtils;

/**
 * Shows a photo fitted into the view and edits it: in crop mode a frame of a fixed aspect is laid
 * over the photo, moved by dragging inside it and resized by dragging a corner, and cropImage cuts
 * the photo to it; rotateBitmap turns the photo a quarter turn clockwise.
 */
public class ImageEditView extends View {
    /**
     * Only MODE_CROP changes drawing and touch handling; any other value behaves as MODE_NORMAL.
     */
    public static final int MODE_NORMAL = 2000;
    public static final int MODE_CROP = 3001;

    /** The type of the image edited last; it decides the crop frame's aspect. */
    public static int currentImageType = ImageType.PROFILE.code;

    public enum ImageType {
        /** A profile photo, cropped square. */
        PROFILE(1, 1, 1);

        final int code;
        private final int aspectX;
        private final int aspectY;

        ImageType(int code, int aspectX, int aspectY) {
            this.code = code;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }

        /** The type with the code; an unknown code is a profile photo. */
        public static ImageType findImageType(int code) {
            for (ImageType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return PROFILE;
        }

        public int getAspectX() {
            return aspectX;
        }

        public int getAspectY() {
            return aspectY;
        }
    }

    /**
     * Set on ACTION_DOWN, and cleared on ACTION_UP, ACTION_CANCEL and setEditMode.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_RESIZE = 2;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A touch within this distance of both an x edge and a y edge of the frame grabs that corner.
     */
    private final int cornerTouchSize = DisplayUtils.dpToPx(24);
    /**
     * This is the smallest width a resize aims for. On a small photo the room left wins, so the
     * frame can end up smaller.
     */
    private final int minCropSize = DisplayUtils.dpToPx(48);

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /** Where the photo is drawn, in the view's coordinates. */
    private final RectF imageRect = new RectF();
    /**
     * The crop frame, in view coordinates. Reset, move and resize all keep it inside imageRect.
     */
    private final RectF cropRect = new RectF();
    /**
     * Both parts of the aspect must be positive, since both are used as divisors.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private int editMode = MODE_NORMAL;
    private boolean edited;

    private int dragMode = DRAG_NONE;
    private float lastX;
    private float lastY;
    /** While a corner is dragged: the opposite corner, which stays, and the way the frame grows. */
    private float anchorX;
    private float anchorY;
    private int growX;
    private int growY;

    public ImageEditView(Context context) {
        this(context, null);
    }

    public ImageEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is black at alpha 0x99 (153 of 255), which dims the photo to about 40% brightness.
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DisplayUtils.dpToPx(2));
    }

    public void setType(ImageType type) {
        currentImageType = type.code;
    }

    /** The photo to edit; it counts as not edited yet. */
    public void setBitmap(Bitmap bitmap) {
        // The matrix and frame still fit the previous photo until initImagePosition runs.
        this.bitmap = bitmap;
        edited = false;
        invalidate();
    }

    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Fits the photo into the view, centred, and lays the crop frame over as much of it as the
     * aspect allows. The view must have been laid out.
     */
    public void initImagePosition() {
        // Before layout the size is 0. onSizeChanged calls this again once the view is laid out.
        if (!hasBitmap() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example, a 1080 x 1920 view and a 2000 x 1000 photo give scale min(0.54, 1.92) =
        // 0.54. The photo is drawn 1080 x 540, with dx 0 and dy 690.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        imageRect.set(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale);
        resetCropRect();
        invalidate();
    }

    /** The crop frame's aspect, e.g. 1 and 1 for a square. */
    public void setCropRectAspects(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetCropRect();
        invalidate();
    }

    /** {@link #MODE_CROP} shows the crop frame; {@link #MODE_NORMAL} only the photo. */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        dragMode = DRAG_NONE;
        invalidate();
    }

    /** Cuts the photo to the crop frame. */
    public void cropImage() {
        // An empty frame means no layout has happened yet, so there is nothing to cut.
        if (!hasBitmap() || cropRect.isEmpty()) {
            return;
        }
        Matrix inverse = new Matrix();
        // The inverse maps view coordinates back to bitmap pixels. At scale 0.54, a 540-px-wide
        // frame covers 1000 pixels.
        matrix.invert(inverse);
        RectF source = new RectF(cropRect);
        inverse.mapRect(source);
        // Rounding can land a pixel past an edge. Clamping keeps the area inside the bitmap with
        // at least 1 x 1 pixels, which createBitmap requires.
        int left = clamp(Math.round(source.left), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(source.top), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(source.width()), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(source.height()), 1, bitmap.getHeight() - top);
        replaceBitmap(Bitmap.createBitmap(bitmap, left, top, width, height));
    }

    /** Turns the photo a quarter turn clockwise. */
    public void rotateBitmap() {
        if (!hasBitmap()) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(90);
        // A quarter turn swaps width and height, so replaceBitmap refits the photo and resets the
        // frame.
        replaceBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
    }

    /** True once the photo was cropped or rotated. */
    public boolean isEdited() {
        return edited;
    }

    /**
     * The edited photo, as it is to be saved. It is a copy, so it can be written out while the
     * view lets go of its own bitmap.
     */
    public Bitmap getMergedBitmap() {
        // The copy is immutable and ARGB_8888, whatever config the bitmap being edited has.
        return hasBitmap() ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    /**
     * After this, hasBitmap is false, so drawing, touches and edits all do nothing.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void replaceBitmap(Bitmap newBitmap) {
        // createBitmap hands back the same bitmap when nothing changes.
        if (newBitmap != bitmap) {
            bitmap.recycle();
        }
        bitmap = newBitmap;
        edited = true;
        // The new size needs a fresh fit; any frame the user had moved or resized is reset.
        initImagePosition();
    }

    /** The largest frame of the aspect that fits on the photo, centred on it. */
    private void resetCropRect() {
        float width = imageRect.width();
        float height = imageRect.height();
        // The sizes are cross-multiplied instead of comparing ratios. For a 1080 x 540 photo at
        // 1:1, 1080 > 540, so the frame is 540 x 540, centred.
        if (width * aspectY > height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        cropRect.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initImagePosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasBitmap()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (editMode != MODE_CROP) {
            return;
        }
        // The photo outside the frame is dimmed, above, below, left and right of it.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
        // The frame is drawn last so it stays above the dimmed areas.
        canvas.drawRect(cropRect, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editMode != MODE_CROP || !hasBitmap()) {
            // Outside crop mode, touches are handled as a plain View would handle them.
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(x, y);
                lastX = x;
                lastY = y;
                // Returning false for a down that misses the frame means the rest of that gesture
                // is not delivered here.
                return dragMode != DRAG_NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_MOVE) {
                    // Moving uses the step since the last event; resizing uses the finger's
                    // position against the anchor.
                    moveCropRect(x - lastX, y - lastY);
                } else if (dragMode == DRAG_RESIZE) {
                    resizeCropRect(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }

    /** A touch near a corner resizes the frame, one inside it moves it; others do nothing. */
    private void startDrag(float x, float y) {
        boolean nearLeft = Math.abs(x - cropRect.left) < cornerTouchSize;
        boolean nearRight = Math.abs(x - cropRect.right) < cornerTouchSize;
        boolean nearTop = Math.abs(y - cropRect.top) < cornerTouchSize;
        boolean nearBottom = Math.abs(y - cropRect.bottom) < cornerTouchSize;
        // A corner needs nearness on both axes. A touch near only one edge falls through to a move
        // if it is inside the frame.
        if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
            dragMode = DRAG_RESIZE;
            // These are +1 or -1, pointing from the anchor towards the grabbed corner.
            growX = nearRight ? 1 : -1;
            growY = nearBottom ? 1 : -1;
            anchorX = nearRight ? cropRect.left : cropRect.right;
            anchorY = nearBottom ? cropRect.top : cropRect.bottom;
        } else if (cropRect.contains(x, y)) {
            dragMode = DRAG_MOVE;
        } else {
            dragMode = DRAG_NONE;
        }
    }

    /** Moves the frame by the offset, keeping it on the photo. */
    private void moveCropRect(float dx, float dy) {
        // The offset is clamped so no edge passes the photo. This holds because the frame is never
        // larger than the photo.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    /** Sizes the frame from the fixed corner to the finger, keeping its aspect and keeping it on the photo. */
    private void resizeCropRect(float x, float y) {
        // This is the room from the anchor to the photo's edge in the grow direction. It is then
        // limited by the height room, converted to a width by the aspect.
        float maxWidth = growX > 0 ? imageRect.right - anchorX : anchorX - imageRect.left;
        float maxHeight = growY > 0 ? imageRect.bottom - anchorY : anchorY - imageRect.top;
        maxWidth = Math.min(maxWidth, maxHeight * aspectX / aspectY);

        // The farther of the finger's two distances decides the size, with the height distance
        // converted to a width.
        float width = Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY) * aspectX / aspectY);
        width = Math.min(Math.max(width, minCropSize), maxWidth);
        float height = width * aspectY / aspectX;

        // When growing left or up, the frame ends at the anchor rather than starting there.
        float left = growX > 0 ? anchorX : anchorX - width;
        float top = growY > 0 ? anchorY : anchorY - height;
        cropRect.set(left, top, left + width, top + height);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
