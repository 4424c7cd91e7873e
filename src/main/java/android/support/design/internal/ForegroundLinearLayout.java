/*
 * Draws an optional drawable on top of a linear layout's children, placed by a gravity inside
 * either the whole view or its padded area. The drawable's bounds are worked out lazily in draw,
 * and only when foregroundBoundsChanged is set; onSizeChanged and onLayout set that flag.
 * setForeground attaches the drawable as a callback client and matches its state to the view. The
 * hotspot, state, jump and verifyDrawable overrides pass view events on to the drawable, so it can
 * show pressed states and animate.
 */
package android.support.design.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;

import android.support.design.R;

public class ForegroundLinearLayout extends LinearLayoutCompat {
    /**
     * Set by onSizeChanged and onLayout and cleared in draw once the bounds are rebuilt, so
     * Gravity.apply runs once per change rather than on every frame.
     */
    boolean foregroundBoundsChanged;
    /**
     * When true (the default), the box is the full view rectangle; when false, it is shrunk by the
     * padding.
     */
    protected boolean foregroundInsidePadding;
    private Drawable foreground;
    /**
     * Both rects are reused so draw allocates nothing: selfBounds is the containing box,
     * overlayBounds is what Gravity.apply returns.
     */
    private final Rect selfBounds;
    private final Rect overlayBounds;
    /**
     * Foreground gravity; Gravity.FILL stretches the drawable over its whole box.
     */
    private int foregroundGravity;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        // Defaults are set before the attributes are read, so each attribute read falls back to
        // them.
        super(context, attrs, defStyle);
        this.selfBounds = new Rect();
        this.overlayBounds = new Rect();
        this.foregroundGravity = Gravity.FILL;
        this.foregroundInsidePadding = true;
        this.foregroundBoundsChanged = false;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout, defStyle, 0);
        this.foregroundGravity = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
        Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        // With no foreground attribute the setter is skipped, and the view keeps its default
        // will-not-draw state.
        if (d != null) {
            setForeground(d);
        }
        this.foregroundInsidePadding = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        a.recycle();
    }

    public void draw(Canvas canvas) {
        // The children are drawn first, so the foreground lands on top of them.
        super.draw(canvas);
        if (this.foreground != null) {
            if (this.foregroundBoundsChanged) {
                this.foregroundBoundsChanged = false;
                // The canvas is in local coordinates, so right and bottom are the width and
                // height; for example, left 10 and right 110 give 100.
                int right = getRight() - getLeft();
                int bottom = getBottom() - getTop();
                if (this.foregroundInsidePadding) {
                    this.selfBounds.set(0, 0, right, bottom);
                } else {
                    // For example, a 100x50 view with 8 px padding on all sides gets the box (8,
                    // 8, 92, 42).
                    this.selfBounds.set(getPaddingLeft(), getPaddingTop(), right - getPaddingRight(), bottom - getPaddingBottom());
                }
                Gravity.apply(this.foregroundGravity, this.foreground.getIntrinsicWidth(), this.foreground.getIntrinsicHeight(), this.selfBounds, this.overlayBounds);
                this.foreground.setBounds(this.overlayBounds);
            }
            this.foreground.draw(canvas);
        }
    }

    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        // API 21 and up: passes the touch point on, so ripple-style drawables start at the finger.
        super.drawableHotspotChanged(x, y);
        if (this.foreground != null) {
            this.foreground.setHotspot(x, y);
        }
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful drawables take the state set, such as pressed or focused.
        if (this.foreground != null && this.foreground.isStateful()) {
            this.foreground.setState(getDrawableState());
        }
    }

    public Drawable getForeground() {
        return this.foreground;
    }

    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.foreground != null) {
            this.foreground.jumpToCurrentState();
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // ORing keeps a pending flag true when a later layout pass reports no change before the
        // next draw.
        this.foregroundBoundsChanged = changed | this.foregroundBoundsChanged;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.foregroundBoundsChanged = true;
    }

    public void setForeground(Drawable drawable) {
        // Setting the same drawable again is a no-op, with no extra layout or redraw.
        if (this.foreground != drawable) {
            if (this.foreground != null) {
                // Detaches the old drawable so it can no longer invalidate or schedule work on
                // this view.
                this.foreground.setCallback(null);
                unscheduleDrawable(this.foreground);
            }
            this.foreground = drawable;
            if (drawable != null) {
                // Clearing will-not-draw makes the framework call draw() on this group, where the
                // foreground is painted; a null drawable sets it back.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // Matches the new drawable at once to the current pressed or focused state.
                    drawable.setState(getDrawableState());
                }
                if (this.foregroundGravity == Gravity.FILL) {
                    Rect rect = new Rect();
                    drawable.getPadding(rect);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    public void setForegroundGravity(int gravity) {
        if (this.foregroundGravity != gravity) {
            // Missing axes get defaults: CENTER_VERTICAL has no horizontal bits, so it becomes
            // START|CENTER_VERTICAL, and LEFT becomes LEFT|TOP.
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0) {
                gravity |= Gravity.START;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.foregroundGravity = gravity;
            if (this.foregroundGravity == Gravity.FILL && this.foreground != null) {
                Rect rect = new Rect();
                this.foreground.getPadding(rect);
            }
            requestLayout();
        }
    }

    protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground lets its invalidate and schedule calls through the callback set
        // in setForeground.
        return super.verifyDrawable(who) || who == this.foreground;
    }
}
