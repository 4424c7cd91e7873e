/*
 * Checks that CustomTypefaceSpan swaps the paint's typeface and fakes only the bold or italic that
 * the old typeface had and the new one lacks. The apply helper starts a paint in a sans-serif
 * style, applies a serif span of another style, and checks the typeface was replaced; the test
 * then reads the fake-bold flag and the text skew.
 */
package com.quanovio.naturephotoeditor;

import android.graphics.Typeface;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomTypefaceSpanTest {
    private static TextPaint apply(int oldStyle, int newStyle) {
        TextPaint paint = new TextPaint();
        // The paint's current style is the "old" style that the span compares against.
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, oldStyle));
        Typeface typeface = Typeface.create(Typeface.SERIF, newStyle);
        new CustomTypefaceSpan(typeface).updateDrawState(paint);
        assertSame(typeface, paint.getTypeface());
        return paint;
    }

    @Test
    public void fakesOnlyTheStylesTheNewTypefaceLacks() {
        // The new face lacks both styles: bold is faked with the fake-bold flag and italic with a
        // -0.25 skew.
        TextPaint lost = apply(Typeface.BOLD_ITALIC, Typeface.NORMAL);
        assertTrue(lost.isFakeBoldText());
        assertEquals(-0.25f, lost.getTextSkewX(), 0f);

        // The new face already has the bold style, so nothing is faked.
        TextPaint kept = apply(Typeface.BOLD, Typeface.BOLD);
        assertFalse(kept.isFakeBoldText());
        assertEquals(0f, kept.getTextSkewX(), 0f);

        // Only italic is missing, so only the skew is set.
        TextPaint italicLost = apply(Typeface.BOLD_ITALIC, Typeface.BOLD);
        assertFalse(italicLost.isFakeBoldText());
        assertEquals(-0.25f, italicLost.getTextSkewX(), 0f);
    }
}
