/*
 * Moves and scales the view this listener is attached to, using a small state machine in onTouch.
 * The first finger starts DRAG. A second finger switches to ZOOM and records the spread and scale
 * at that moment. Lifting any finger stops both until a new first touch. The state lives in the
 * listener, so each instance follows one gesture at a time.
 */
package com.elvatra.newphotolab.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and pinch-zooms it with two.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    private int mode = NONE;
    private float lastX, lastY;
    /**
     * The spread and the view's scale when the second finger went down. Every zoom step is
     * measured against these, not against the previous step, so small errors do not add up.
     */
    private float startDistance, startScale;

    /**
     * The distance between the first two fingers on screen. Event coordinates are in the view's
     * own, scaled, frame, so they are scaled back.
     */
    private static float spread(View view, MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * view.getScaleX();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because coordinates in the view's own frame
                // shift as the view itself is moved.
                lastX = event.getRawX();
                lastY = event.getRawY();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = spread(view, event);
                startScale = view.getScaleX();
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else if (mode == ZOOM && event.getPointerCount() > 1 && startDistance > 0) {
                    // Example: started at scale 1.0 with the fingers 200 px apart; at 300 px the
                    // scale is 1.5, and at 100 px it is 0.5. No lower or upper limit is applied.
                    float scale = startScale * spread(view, event) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // After one of two fingers lifts, the other one does not drag until a new
                // ACTION_DOWN.
                mode = NONE;
                break;
        }
        // Claiming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
