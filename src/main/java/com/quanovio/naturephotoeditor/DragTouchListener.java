/*
 * Moves the view it is set on by one finger. It reads raw screen coordinates, so the view's own
 * movement does not shift the reference point between events.
 */
package com.quanovio.naturephotoeditor;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the view it is set on. Moves smaller than the sensitivity, in pixels, are
 * gathered until they reach it.
 */
public class DragTouchListener implements View.OnTouchListener {
    private boolean dragEnabled = true;
    /**
     * Defaults to zero, so every move is applied until setSensitivity is called.
     */
    private float sensitivity;
    private float lastX;
    private float lastY;

    public DragTouchListener setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        return this;
    }

    public DragTouchListener setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (!this.dragEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.lastX = event.getRawX();
            this.lastY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getRawX() - this.lastX;
            float dy = event.getRawY() - this.lastY;
            // lastX and lastY stay put while a move is too small, so the distance keeps growing
            // from the last applied point. With sensitivity 10, a move of 4 pixels is held, and a
            // further 7 then moves the view 11 at once.
            if (Math.abs(dx) >= this.sensitivity || Math.abs(dy) >= this.sensitivity) {
                view.setTranslationX(view.getTranslationX() + dx);
                view.setTranslationY(view.getTranslationY() + dy);
                this.lastX = event.getRawX();
                this.lastY = event.getRawY();
            }
        }
        // While enabled it consumes the whole gesture, so the down event's follow-up events keep
        // coming here; when disabled it returns false and leaves the touch to the view.
        return true;
    }
}
