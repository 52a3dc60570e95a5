// Stand-in for the smile-rating library's SmileRating (not served by the registries here): a
// small working replacement View with five faces in a row, drawn as plain circles; a tap picks
// level 1-5 by where it lands and tells the listener.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Acts only when a finger lifts and sets the level of the face under it at once, whereas the
 * library's view slides and animates toward the chosen face.
 */
public class SmileRating extends View {
    private static final int[] FACE_COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342, 0xFF43A047};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRatingSelectedListener listener;
    private int level;

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width / 5, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 5f;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < 5; i++) {
            paint.setColor(FACE_COLORS[i]);
            paint.setAlpha(i + 1 == level ? 255 : 120);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int picked = Math.max(1, Math.min(5, (int) (event.getX() * 5 / getWidth()) + 1));
            boolean reselected = picked == level;
            level = picked;
            invalidate();
            if (listener != null) {
                listener.onRatingSelected(picked, reselected);
            }
        }
        return true;
    }
}
