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

import unnamed.R;

/**
 * Draws a foreground drawable on top of the content the superclass draws, placed by a gravity and
 * bounded by either the whole view or its padded area.
 */
public class ForegroundLinearLayout extends LinearLayoutCompat {
    /**
     * Set when the foreground bounds must be recomputed; draw() clears it after recomputing.
     */
    boolean b_4;
    protected boolean a_5;
    private Drawable c_4;
    private final Rect d_4;
    private final Rect e_4;
    /**
     * Foreground gravity; 119 is Gravity.FILL, which stretches the drawable over its whole box.
     */
    private int f;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.d_4 = new Rect();
        this.e_4 = new Rect();
        this.f = 119;
        this.a_5 = true;
        this.b_4 = false;
        // Defaults are assigned first so each attribute falls back to them, and the gravity is
        // read before setForeground() runs.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout, defStyle, 0);
        this.f = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.f);
        Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            setForeground(d);
        }
        this.a_5 = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        a.recycle();
    }

    public void draw(Canvas canvas) {
        // The foreground is drawn after the superclass so it sits over the children.
        super.draw(canvas);
        if (this.c_4 != null) {
            Drawable drawable = this.c_4;
            // Bounds are recomputed only after a size or layout change, not on every frame.
            if (this.b_4) {
                this.b_4 = false;
                Rect rect = this.d_4;
                Rect rect2 = this.e_4;
                int right = getRight() - getLeft();
                int bottom = getBottom() - getTop();
                // True uses the full view box; false shrinks it by the padding.
                if (this.a_5) {
                    rect.set(0, 0, right, bottom);
                } else {
                    rect.set(getPaddingLeft(), getPaddingTop(), right - getPaddingRight(), bottom - getPaddingBottom());
                }
                Gravity.apply(this.f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), rect, rect2);
                drawable.setBounds(rect2);
            }
            drawable.draw(canvas);
        }
    }

    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.c_4 != null) {
            this.c_4.setHotspot(x, y);
        }
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.c_4 != null && this.c_4.isStateful()) {
            this.c_4.setState(getDrawableState());
        }
    }

    public Drawable getForeground() {
        return this.c_4;
    }

    public int getForegroundGravity() {
        return this.f;
    }

    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.c_4 != null) {
            this.c_4.jumpToCurrentState();
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR keeps a pending recompute from an earlier pass when this pass reports no change.
        this.b_4 = changed | this.b_4;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.b_4 = true;
    }

    public void setForeground(Drawable drawable) {
        if (this.c_4 != drawable) {
            // The old drawable is detached so it can no longer invalidate or schedule work on this
            // view.
            if (this.c_4 != null) {
                this.c_4.setCallback(null);
                unscheduleDrawable(this.c_4);
            }
            this.c_4 = drawable;
            if (drawable != null) {
                // Without this the view may skip drawing and the foreground never appears.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (this.f == 119) {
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
        if (this.f != gravity) {
            // A gravity with no horizontal part gets START and one with no vertical part gets TOP,
            // so 0 becomes START|TOP.
            if ((8388615 & gravity) == 0) {
                gravity |= 8388611;
            }
            if ((gravity & 112) == 0) {
                gravity |= 48;
            }
            this.f = gravity;
            if (this.f == 119 && this.c_4 != null) {
                Rect rect = new Rect();
                this.c_4.getPadding(rect);
            }
            requestLayout();
        }
    }

    protected boolean verifyDrawable(Drawable who) {
        // Lets the foreground's invalidate and animation callbacks reach this view.
        return super.verifyDrawable(who) || who == this.c_4;
    }
}
