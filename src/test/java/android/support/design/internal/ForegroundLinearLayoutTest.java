/*
 * Checks where ForegroundLinearLayout draws its foreground drawable relative to its bounds, its
 * padding and its children. Each case builds a layout, and the draw helper renders it to a bitmap
 * so single pixels can be checked. The first test compares a layout with no
 * foregroundInsidePadding attribute against one with the attribute set to "false". The second test
 * gives only a vertical gravity.
 */
package android.support.design.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

import android.support.design.R;

@RunWith(RobolectricTestRunner.class)
public class ForegroundLinearLayoutTest {
    /**
     * A 100 px square layout with 20 px padding and a white child under a 10 px red foreground.
     */
    private static Bitmap draw(ForegroundLinearLayout layout) {
        // The foreground is a 10x10 opaque red square, so each gravity places it in a corner cell
        // that is easy to sample.
        GradientDrawable square = new GradientDrawable();
        square.setColor(Color.RED);
        square.setSize(10, 10);
        layout.setForeground(square);
        // The 20 px padding on every side leaves a 60x60 content box from 20 to 80, which the
        // child fills exactly.
        layout.setPadding(20, 20, 20, 20);
        TextView child = new TextView(layout.getContext());
        child.setBackgroundColor(Color.WHITE);
        layout.addView(child, new ForegroundLinearLayout.LayoutParams(60, 60));
        // Measuring with EXACTLY 100 fixes the layout at 100x100 whatever its content asks for.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsTheForegroundOverTheChildrenByGravityInsideOrOutsideThePadding() {
        // No foregroundInsidePadding attribute is given here, so this is the layout's default
        // placement.
        Bitmap whole = draw(new ForegroundLinearLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foregroundGravity, "bottom|right").build()));
        // Red at (95, 95) puts the square in the 90..100 corner of the whole 100 px bounds,
        // outside the padding.
        assertEquals(Color.RED, whole.getPixel(95, 95));
        // The white child spans 20..80, so (75, 75) is child and not foreground in this case.
        assertEquals(Color.WHITE, whole.getPixel(75, 75));

        Bitmap padded = draw(new ForegroundLinearLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foregroundGravity, "bottom|right")
                .addAttribute(R.attr.foregroundInsidePadding, "false").build()));
        // With the attribute set to "false", the square sits at 70..80, the bottom-right corner of
        // the padded box, and covers the child there.
        assertEquals(Color.RED, padded.getPixel(75, 75));
        // The layout has no background, so the now-empty outer corner reads as fully transparent
        // 0.
        assertEquals(0, padded.getPixel(95, 95));
    }

    @Test
    public void aGravityWithoutAHorizontalPartStartsAtTheLeft() {
        ForegroundLinearLayout layout = new ForegroundLinearLayout(RuntimeEnvironment.getApplication());
        layout.setForegroundGravity(Gravity.BOTTOM);
        Bitmap bitmap = draw(layout);
        // With no horizontal gravity the square sits at x 0..10 of the whole bounds, so the middle
        // of the bottom row stays empty.
        assertEquals(Color.RED, bitmap.getPixel(5, 95));
        assertEquals(0, bitmap.getPixel(50, 95));
    }
}
