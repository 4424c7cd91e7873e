/*
 * A text span that puts in a fixed typeface for both drawing and measuring, and fakes bold or
 * italic when the surrounding text asked for a style that typeface lacks.
 */
package com.quanovio.naturephotoeditor;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        if (typeface == null) {
            throw new IllegalArgumentException("typeface is null");
        }
        this.typeface = typeface;
    }

    private void apply(Paint paint) {
        Typeface oldTypeface = paint.getTypeface();
        // Bits the old paint's style had that the new typeface lacks; for example, old BOLD_ITALIC
        // (3) and new NORMAL (0) give ~0 & 3 = 3, so both are faked.
        int missing = (~this.typeface.getStyle()) & (oldTypeface != null ? oldTypeface.getStyle() : 0);
        if ((missing & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missing & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right, like italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(this.typeface);
    }

    public void updateDrawState(TextPaint textPaint) {
        apply(textPaint);
    }

    public void updateMeasureState(TextPaint textPaint) {
        apply(textPaint);
    }
}
