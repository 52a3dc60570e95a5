/*
 * Keeps the bitmap's position and size in one Matrix, used both to draw it and to map its bounds
 * for hit tests. The first draw with a non-zero width fits and centres it. After that, touches
 * only translate the matrix or scale it about the bitmap's centre. onTouchEvent chooses a mode on
 * the first finger: delete handle, resize handle, body, or none. It calls the listener from there,
 * so a listener must be set before the bitmap is touched. Subclasses pass themselves as V, so the
 * listener receives the concrete view.
 */
package com.elvatra.newphotolab.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a bitmap that a finger moves and resizes, for StickerView and TextOverlayView. It starts
 * centred. In edit mode it also shows a border, a delete handle on the top-left corner and a
 * resize handle on the bottom-right one. A touch outside the bitmap and its handles is not
 * consumed, so the views under it still get it.
 */
public abstract class MovableBitmapView<V extends MovableBitmapView<V>> extends View {
    /**
     * RESIZE follows a drag of the bottom-right handle; PINCH follows the spread of two fingers.
     */
    private static final int NONE = 0, DRAG = 1, RESIZE = 2, PINCH = 3;
    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint();
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14 dp in pixels, used both as the drawn size of the handles and as their touch area; for
     * example 42 px at density 3.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * False until a draw with a known width has fitted and centred the bitmap. setBitmap clears
     * it, so a new bitmap is placed afresh.
     */
    private boolean placed;
    private boolean inEdit;
    private int mode = NONE;
    private float lastX, lastY, lastDistance;
    private OperationListener<V> listener;

    /**
     * Told of a touch on the delete handle, and of one on the bitmap (onEdit, then onTop).
     */
    public interface OperationListener<V> {
        void onDeleteClick();

        void onEdit(V view);

        void onTop(V view);
    }

    public MovableBitmapView(Context context) {
        super(context);
        handleRadius = 14 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
    }

    public void setOperationListener(OperationListener<V> listener) {
        this.listener = listener;
    }

    /**
     * Shows bitmap, centred; null shows nothing.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    private RectF bounds() {
        // Maps the bitmap's own rectangle through the matrix, giving its current box in this
        // view's coordinates. Only scale and translation are ever applied, so the box fits the
        // drawn bitmap exactly.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Before layout the view has no size, so placing waits for a draw that has one.
        if (!placed && getWidth() > 0) {
            // Only shrinks, never enlarges. Example: a 2000x1000 bitmap in a 1000x800 view gets
            // min(1, 0.5, 0.8) = 0.5, becoming 1000x500 placed at (0, 150).
            float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            RectF rect = bounds();
            canvas.drawRect(rect, borderPaint);
            // The handles are centred on the box's corners: delete at the top left, resize at the
            // bottom right.
            canvas.drawCircle(rect.left, rect.top, handleRadius, deletePaint);
            canvas.drawCircle(rect.right, rect.bottom, handleRadius, resizePaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius;
    }

    private float spread(MotionEvent event) {
        // In RESIZE the distance is from the touch to the bitmap's centre, so moving the handle
        // outward enlarges the bitmap. Otherwise it is the distance between the first two fingers.
        if (mode == RESIZE) {
            RectF rect = bounds();
            return (float) Math.hypot(event.getX() - rect.centerX(), event.getY() - rect.centerY());
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF rect = bounds();
                // Handles are live only in edit mode and are checked before the body. Delete is
                // tested first, so where both circles overlap on a small bitmap, delete wins.
                if (inEdit && near(x, y, rect.left, rect.top)) {
                    mode = NONE;
                    // The mode stays NONE, so moves after a touch on delete change nothing, though
                    // the gesture is still claimed.
                    listener.onDeleteClick();
                } else if (inEdit && near(x, y, rect.right, rect.bottom)) {
                    mode = RESIZE;
                    lastDistance = spread(event);
                } else if (rect.contains(x, y)) {
                    mode = DRAG;
                    // The cast to V holds for subclasses that name themselves as V, as StickerView
                    // and TextOverlayView do.
                    listener.onEdit((V) this);
                    listener.onTop((V) this);
                } else {
                    // Returning false on the down event means this view gets no more of the
                    // gesture, so a view under it can take it.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts pinching only when the first finger began on the bitmap
                // or on a handle.
                if (mode != NONE) {
                    mode = PINCH;
                    lastDistance = spread(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if ((mode == RESIZE || mode == PINCH && event.getPointerCount() > 1) && lastDistance > 0) {
                    float distance = spread(event);
                    RectF box = bounds();
                    // Example: a spread growing from 100 to 120 scales by 1.2 about the box's
                    // centre, so the centre stays put while the size grows. Steps multiply, with
                    // no limit.
                    matrix.postScale(distance / lastDistance, distance / lastDistance, box.centerX(), box.centerY());
                    lastDistance = distance;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting either finger ends the gesture; the finger left down does not drag until
                // a new down event.
                mode = NONE;
                return true;
        }
        return true;
    }
}
