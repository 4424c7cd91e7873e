/*
 * Pans and pinch-scales the view it is set on. One finger adds its raw screen movement to the
 * view's translation. Two fingers set the scale in proportion to how far their spacing has changed
 * since the second finger went down. The pointer-up step moves the pan's reference point to the
 * remaining finger, so the view does not jump when one finger lifts.
 */
package com.quanovio.naturephotoeditor;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger pans the view it is set on; two fingers pinch-scale it.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private boolean enabled = true;
    private float lastX;
    private float lastY;
    /**
     * Spacing and scale from when the second finger went down. Each move scales against these, so
     * rounding does not build up: from scale 1 and spacing 200, a spacing of 300 gives scale 1.5.
     */
    private float startSpacing;
    private float startScale;

    public ZoomTouchListener setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * The distance between the first two fingers on screen; the event's points are in the view's
     * own, scaled, coordinates.
     */
    private static float spacing(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (!this.enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = event.getRawX();
                this.lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.startSpacing = spacing(view, event);
                this.startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // Skips scaling when both fingers started at one point, which would divide by
                    // zero.
                    if (this.startSpacing > 0) {
                        float scale = this.startScale * spacing(view, event) / this.startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - this.lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - this.lastY);
                }
                // Also updated while pinching, so a later one-finger pan measures from the latest
                // position.
                this.lastX = event.getRawX();
                this.lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pan goes on from the finger that stays, wherever it is on screen.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                // getRawX is the first pointer's screen position. Adding the remaining finger's
                // in-view offset times the scale turns it into that finger's screen position.
                this.lastX = event.getRawX() + (event.getX(stay) - event.getX(0)) * view.getScaleX();
                this.lastY = event.getRawY() + (event.getY(stay) - event.getY(0)) * view.getScaleY();
                break;
            default:
                break;
        }
        // The listener consumes the whole gesture while enabled.
        return true;
    }
}
