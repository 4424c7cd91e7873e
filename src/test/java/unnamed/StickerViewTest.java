/*
 * Drives the background screen under Robolectric. addSticker puts a sticker on the canvas through
 * the sticker dialog. Taps and drags on the canvas view then change which sticker is in edit,
 * where it sits, its size and its turn. Each test reads these back from screenshot pixels: red
 * marks the delete handle and BLUE marks the triangle.
 */
package unnamed;

import static com.quanovio.naturephotoeditor.BackgroundActivityTest.center;
import static com.quanovio.naturephotoeditor.BackgroundActivityTest.drag;
import static com.quanovio.naturephotoeditor.BackgroundActivityTest.drawable;
import static com.quanovio.naturephotoeditor.BackgroundActivityTest.idle;
import static com.quanovio.naturephotoeditor.BackgroundActivityTest.open;
import static com.quanovio.naturephotoeditor.BackgroundActivityTest.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.quanovio.naturephotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stickers on the background screen's 240x320 canvas: rpd3 is a 64 px blue triangle (apex up),
 * placed at the centre (120, 160); in edit its top left corner shows the red delete handle.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    public static final int BLUE = drawable(R.drawable.rpd3);

    /** Opens the sticker dialog and taps the sticker at position of the set the category icon shows. */
    public static void addSticker(Activity activity, int category, int position) {
        activity.findViewById(R.id.imgSticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(category).performClick();
        idle();
        GridView grid = (GridView) dialog.findViewById(R.id.gvStickerList);
        // The position doubles as the row id, and the next line requires this tap itself to close
        // the dialog.
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertFalse(dialog.isShowing());
        idle();
    }

    /**
     * Throws ClassCastException unless the first cell is an ImageView holding a BitmapDrawable.
     */
    static int firstCell(GridView grid) {
        return center(((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap());
    }

    @Test
    public void stickerIconOpensTheSetsAndATapPutsTheStickerOnTheCanvasInEdit() throws Exception {
        Activity activity = open();
        activity.findViewById(R.id.imgSticker).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gvStickerList);
        assertEquals(20, grid.getCount());
        assertEquals(BLUE, firstCell(grid));
        // Each row is {category icon, expected item count, drawable of the first cell}, checked
        // after a tap on that icon.
        int[][] sets = {{R.id.imgC1, 9, R.drawable.a1}, {R.id.imgC5, 21, R.drawable.s1}, {R.id.imgC6, 18, R.drawable.b1}, {R.id.imgC4, 20, R.drawable.rpd1}};
        for (int[] set : sets) {
            dialog.findViewById(set[0]).performClick();
            idle();
            assertEquals(set[1], grid.getCount());
            assertEquals(drawable(set[2]), firstCell(grid));
        }
        dialog.dismiss();
        addSticker(activity, R.id.imgC4, 2);
        Bitmap shot = shot(activity);
        // Measured from the 64 px sticker's centre (120, 160): (120, 184) is 24 px down, in the
        // triangle's wider half, and (88, 128) is its top left corner, 32 px left and up.
        assertEquals(BLUE, shot.getPixel(120, 184));
        assertEquals(Color.RED, shot.getPixel(88, 128));
    }

    @Test
    public void twoStickersTakeTheEditInTurnATapOnTheCanvasEndsItAndTheHandleDeletes() throws Exception {
        Activity activity = open();
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.rel);
        addSticker(activity, R.id.imgC4, 2);
        StickerView first = (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        addSticker(activity, R.id.imgC4, 2);
        // Moves the newer sticker, which lies on top at the centre, 100 px down, so only its
        // handle shows, now at (88, 228).
        drag(canvas, 120, 160, 120, 260);
        Bitmap shot = shot(activity);
        assertNotEquals(Color.RED, shot.getPixel(88, 128));
        assertEquals(Color.RED, shot.getPixel(88, 228));
        // A one-point drag is a tap: the first sticker enters edit and becomes the last child,
        // drawn on top.
        drag(canvas, 120, 160);
        shot = shot(activity);
        assertEquals(Color.RED, shot.getPixel(88, 128));
        assertNotEquals(Color.RED, shot.getPixel(88, 228));
        assertSame(first, canvas.getChildAt(canvas.getChildCount() - 1));
        drag(canvas, 10, 10);
        shot = shot(activity);
        assertNotEquals(Color.RED, shot.getPixel(88, 128));
        assertNotEquals(Color.RED, shot.getPixel(88, 228));
        // The first sticker must be back in edit before the tap on its handle at (88, 128) removes
        // it.
        drag(canvas, 120, 160);
        drag(canvas, 88, 128);
        assertEquals(-1, canvas.indexOfChild(first));
        shot = shot(activity);
        assertNotEquals(BLUE, shot.getPixel(120, 184));
        assertEquals(BLUE, shot.getPixel(120, 284));
    }

    @Test
    public void oneFingerMovesTheStickerAndItsHandleScalesAndRotatesIt() throws Exception {
        Activity activity = open();
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.rel);
        addSticker(activity, R.id.imgC4, 2);
        // Moves the sticker by (40, 50) to centre (160, 210), so (160, 258) lies 16 px below its
        // bottom edge at 242.
        drag(canvas, 120, 160, 140, 185, 160, 210);
        Bitmap shot = shot(activity);
        assertNotEquals(BLUE, shot.getPixel(120, 184));
        assertEquals(BLUE, shot.getPixel(160, 234));
        assertNotEquals(BLUE, shot.getPixel(160, 258));
        // (192, 242) is the moved sticker's bottom right corner, where a drag scales and rotates.
        // Dragging it to (224, 274) doubles its offset from the centre at the same angle, so the
        // sticker grows to 128 px. (112, 210), 48 px left at centre height, stays outside the 32
        // px half-width there.
        drag(canvas, 192, 242, 224, 274);
        shot = shot(activity);
        assertEquals(BLUE, shot.getPixel(160, 258));
        assertNotEquals(BLUE, shot.getPixel(112, 210));
        // The handle swings about the centre from (64, 64) through (0, 90) to (-64, 64) at about
        // the same distance. That is a 90-degree clockwise turn, which points the apex right and
        // puts (112, 210) in the base half.
        drag(canvas, 224, 274, 160, 300, 96, 274);
        shot = shot(activity);
        assertEquals(BLUE, shot.getPixel(112, 210));
        assertNotEquals(BLUE, shot.getPixel(160, 258));
    }
}
