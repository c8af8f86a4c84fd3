/*
 * Turns two-finger pinches into view scaling through a ScaleGestureDetector. Every touch event
 * goes to the detector, and each scale step sets both axes to the same clamped factor, with the
 * pivot at the centre of the pinch.
 */
package com.welvovik.meteobelgique.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that a pinch zooms in and out, around the pinch, between its own size and five
 * times that.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 5f;
    private final ScaleGestureDetector detector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The detector's factor is relative to the previous event, so it multiplies the
                // current scale. For example, 4 × 1.5 = 6 is clamped to 5, and 1 × 0.8 = 0.8 is
                // raised back to 1.
                float zoom = Math.max(1f, Math.min(getScaleX() * d.getScaleFactor(), MAX_ZOOM));
                setPivotX(d.getFocusX());
                setPivotY(d.getFocusY());
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true claims the whole gesture, so later pointer and move events keep arriving.
        // Because super is never called, the ImageView's own click handling does not run on touch.
        return true;
    }
}
