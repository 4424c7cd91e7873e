/*
 * Each test opens the background screen with a blank 60x80 cut-out and a file Uri, taps the text
 * icon, and works inside the dialog that appears. The dialog is held in dialog, and its preview
 * TextView in preview. The helpers click and then idle the main looper, look up views within the
 * dialog, and render views or bitmaps to pixel arrays, so the checks compare what is drawn rather
 * than view properties. The tests cover the toasts raised when a tool is used before there is
 * text, the effects of the colour, font, pattern, size and blur tools on the preview, and saving,
 * which adds a StickerView to the rel container.
 */
package com.quanovio.naturephotoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.AppUiUtils;
import unnamed.StickerView;

import static org.junit.Assert.*;

/** The background screen's text dialog, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class TextDialogTest {
    private quanovio_BackgroundActivity activity;
    /**
     * The screen's rel container. Saving is expected to append the sticker as a new child here.
     */
    private ViewGroup canvas;
    private Dialog dialog;
    private TextView preview;

    /** Opens the background screen as Feather does (its cut-out, the photo's uri) and taps the text icon. */
    @Before
    public void openDialog() {
        // Set before the build, taking the place of the cut-out an earlier screen would leave in
        // AppUiUtils.
        AppUiUtils.bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(quanovio_BackgroundActivity.class, new Intent().setData(Uri.parse("file:///photo.png"))).setup().get();
        ShadowLooper.idleMainLooper();
        canvas = (ViewGroup) activity.findViewById(R.id.rel);
        // click idles the looper, so the dialog is already shown when getLatestDialog reads it.
        click(activity.findViewById(R.id.imgText));
        dialog = ShadowDialog.getLatestDialog();
        preview = (TextView) v(R.id.tvMainText);
    }

    private static void click(View view) {
        view.performClick();
        // Runs the work posted by the click, such as toasts and dialog shows, before the test
        // checks for them.
        ShadowLooper.idleMainLooper();
    }

    private View v(int id) {
        // Searches only the dialog's views, not the activity's layout.
        return dialog.findViewById(id);
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the add-text panel, types the line and confirms it; this helper checks nothing itself.
     */
    private void addText(String line) {
        click(v(R.id.llAddText));
        ((EditText) v(R.id.edtText)).setText(line);
        click(v(R.id.imgBtnAddTextDone));
    }

    private void assertToast(int text) {
        ShadowLooper.idleMainLooper();
        // Resetting afterwards stops a later check from seeing this same toast again.
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private static int[] pixels(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return pixels(b);
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        // Fills the array row by row, so pixel (x, y) sits at index y * width + x.
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** The colours of the preview's fully opaque pixels. */
    private Set<Integer> ink() {
        // Keeping only alpha 255 drops the antialiased edge pixels, whose blended colours would
        // spoil a single-colour check.
        return Arrays.stream(pixels(preview)).filter(p -> Color.alpha(p) == 255).boxed().collect(Collectors.toSet());
    }

    @Test
    public void textIconOpensTheDialogWithItsPanelsClosed() {
        assertTrue(dialog.isShowing());
        assertEquals("", preview.getText().toString());
        // All five tool panels start closed.
        for (int panel : new int[]{R.id.rlAddText, R.id.rlTextSize, R.id.rlTextStyle, R.id.rlTextPattern, R.id.rlTextBlur}) {
            assertFalse(shown(panel));
        }
    }

    @Test
    public void addTextSetsThePreviewAndAnEmptyLineKeepsIt() {
        click(v(R.id.llAddText));
        assertTrue(shown(R.id.rlAddText));
        ((EditText) v(R.id.edtText)).setText("Hello");
        click(v(R.id.imgBtnAddTextDone));
        assertEquals("Hello", preview.getText().toString());
        assertFalse(shown(R.id.rlAddText));
        // The default ink is plain black and nothing else.
        assertEquals(Collections.singleton(Color.BLACK), ink());
        // An empty line raises a literal toast and leaves the earlier text in place.
        addText("");
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello", preview.getText().toString());
    }

    @Test
    public void styleToolsAskForTextFirst() {
        // With no text yet, each of the five tools raises the same toast.
        for (int tool : new int[]{R.id.llTextColor, R.id.llTextStyle, R.id.llTextPattern, R.id.llTextSize, R.id.llTextBlur}) {
            click(v(tool));
            assertToast(R.string.please_add_text_first);
        }
        addText("Hi");
        // Even after "Hi" is added, the size tool is expected to refuse while the add-text panel
        // is open. Its panel stays closed and no new dialog replaces this one.
        click(v(R.id.llAddText));
        click(v(R.id.llTextSize));
        assertToast(R.string.please_add_text_first);
        assertFalse(shown(R.id.rlTextSize));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void colourPickerOkColoursTheText() {
        addText("Hello");
        click(v(R.id.llTextColor));
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View wheel = ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        // The point sits on the wheel's horizontal centre line, right of centre by 45% of its
        // smaller side. For a 200x200 wheel that is (190, 100).
        float x = wheel.getWidth() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) * 0.45f, y = wheel.getHeight() / 2f;
        // The colour under that point, read before the tap, is what the text should take on.
        int dot = pixels(wheel)[(int) y * wheel.getWidth() + (int) x];
        assertNotEquals(Color.BLACK, dot);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // After OK, the opaque ink should be exactly that one picked colour.
        assertEquals(Collections.singleton(dot), ink());
    }

    /** "Abc" drawn in the typeface. */
    private static int[] sample(Typeface typeface) {
        // The same string drawn with two typefaces gives equal pixels only if they render alike.
        // This lets the check compare looks without comparing Typeface objects.
        Bitmap b = Bitmap.createBitmap(160, 60, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(40);
        new Canvas(b).drawText("Abc", 5, 45, paint);
        return pixels(b);
    }

    @Test
    public void fontGridShowsAllNineteenFontsAndATapSetsIt() {
        addText("Abc");
        click(v(R.id.llTextStyle));
        assertTrue(shown(R.id.rlTextStyle));
        GridView grid = (GridView) v(R.id.gvFontstyle);
        assertEquals(19, grid.getAdapter().getCount());
        // Holds hashes of each cell's rendering; 19 distinct values at the end mean no two fonts
        // look the same.
        Set<Integer> looks = new HashSet<>();
        for (int i = 0; i < 19; i++) {
            // A null convertView makes the adapter build a fresh cell each time.
            TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
            int[] look = sample(cell.getTypeface());
            looks.add(Arrays.hashCode(look));
            // The position is also passed as the item id.
            grid.performItemClick(cell, i, i);
            assertArrayEquals("font " + i, look, sample(preview.getTypeface()));
        }
        assertEquals(19, looks.size());
    }

    @Test
    public void patternGridPaintsTheText() {
        addText("Hello");
        click(v(R.id.llTextPattern));
        GridView grid = (GridView) v(R.id.gvTextPattern);
        // The thumbnail's centre colour is expected to be the preview's only opaque ink once the
        // pattern shader is applied.
        ImageView cell = (ImageView) grid.getAdapter().getView(4, null, grid);
        Bitmap thumb = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        grid.performItemClick(cell, 4, 4);
        assertNotNull(preview.getPaint().getShader());
        assertEquals(Collections.singleton(thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2)), ink());
    }

    @Test
    public void sizeBarSetsThirtyPlusItsProgress() {
        addText("Hello");
        click(v(R.id.llTextSize));
        assertTrue(shown(R.id.rlTextSize));
        ((SeekBar) v(R.id.skbTextSize)).setProgress(55);
        // Progress 55 gives 30 + 55 = 85 text units. getTextSize reports pixels, so the expected
        // value is scaled by scaledDensity.
        assertEquals(85 * activity.getResources().getDisplayMetrics().scaledDensity, preview.getTextSize(), 0.01f);
    }

    /** Taps a blur radio; gives the preview's alpha summed outside and inside the plain glyphs. */
    private long[] blur(int radio, int[] plain) {
        click(v(radio));
        int[] now = pixels(preview);
        long[] sums = new long[2];
        for (int i = 0; i < now.length; i++) {
            int a = Color.alpha(plain[i]);
            if (a == 255 || a == 0) sums[a / 255] += Color.alpha(now[i]);
        }
        return sums;
    }

    @Test
    public void eachBlurRadioSetsItsBlurAndNoneClearsIt() {
        addText("Hello");
        click(v(R.id.llTextBlur));
        assertTrue(shown(R.id.rlTextBlur));
        int[] plain = pixels(preview);
        // Inside alpha with no blur is the baseline the other styles are measured against.
        long full = blur(R.id.rbNone, plain)[1];
        long[] inner = blur(R.id.rbInner, plain), normal = blur(R.id.rbNormal, plain);
        long[] outer = blur(R.id.rbOuter, plain), solid = blur(R.id.rbSolid, plain);
        // The expected shapes are as follows. Inner dims the glyphs but draws nothing outside
        // them. Normal dims them and spreads some alpha outward. Outer leaves under 1% inside
        // while glowing outside. Solid keeps the glyphs whole and adds a glow.
        assertTrue(inner[1] < full && inner[0] == 0);
        assertTrue(normal[1] > 0 && normal[1] < full && normal[0] > 0);
        assertTrue(outer[1] < full / 100 && outer[0] > 0);
        assertTrue(solid[1] == full && solid[0] > 0);
        click(v(R.id.rbNone));
        // Choosing none again must give back exactly the unblurred pixels.
        assertArrayEquals(plain, pixels(preview));
    }

    @Test
    public void savePutsTheTextOnTheCanvasAsAStickerInEdit() {
        // The child count is taken first, so the new sticker is found at that index.
        int children = canvas.getChildCount();
        click(v(R.id.imgSave));
        // Saving with no text raises a toast and keeps the dialog open.
        assertToast(R.string.add_text_first_to_continue);
        assertTrue(dialog.isShowing());
        addText("Hello");
        click(v(R.id.imgSave));
        assertFalse(dialog.isShowing());
        assertEquals(children + 1, canvas.getChildCount());
        StickerView sticker = (StickerView) canvas.getChildAt(children);
        // The sticker is first drawn while still being edited. Tapping the canvas should change
        // how it draws, and the placed sticker should contain pure black text pixels.
        int[] inEdit = pixels(sticker);
        click(canvas);
        int[] placed = pixels(sticker);
        assertFalse(Arrays.equals(inEdit, placed));
        assertTrue(Arrays.stream(placed).anyMatch(p -> p == Color.BLACK));
    }

    /** A blur reaching the captured text's edge still saves. */
    @Test
    public void largeBlurredTextSaves() {
        // Progress 40 makes the text 70 units, and outer blur spreads it further. The test only
        // checks that saving closes the dialog and adds a StickerView.
        int children = canvas.getChildCount();
        addText("Big");
        click(v(R.id.llTextSize));
        ((SeekBar) v(R.id.skbTextSize)).setProgress(40);
        click(v(R.id.llTextBlur));
        click(v(R.id.rbOuter));
        click(v(R.id.imgSave));
        assertFalse(dialog.isShowing());
        assertTrue(canvas.getChildAt(children) instanceof StickerView);
    }

    /** Back icon and back key close the dialog; other keys reach the text field. */
    @Test
    public void backClosesTheDialog() {
        addText("Hello");
        click(v(R.id.llAddText));
        EditText input = (EditText) v(R.id.edtText);
        input.requestFocus();
        input.setSelection(input.length());
        // DEL with the cursor at the end turns "Hello" into "Hell" and the dialog stays open. BACK
        // then closes it. The loop asserts that the dialog is still showing before each key.
        for (int key : new int[]{KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_BACK}) {
            assertTrue(dialog.isShowing());
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("Hell", input.getText().toString());
        assertFalse(dialog.isShowing());
        click(activity.findViewById(R.id.imgText));
        // Tapping the text icon again opens a new dialog, which the back icon should also close.
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        click(again.findViewById(R.id.imgBack));
        assertFalse(again.isShowing());
    }
}
