/*
 * Drives quanovio_EraserActivity as a user would, from launching through the splash picker to tool
 * buttons, touches, the menu and leaving. Most tests call open(), which routes a generated photo
 * through the launcher and waits for the picture to load. touch() sends multi-finger events in
 * picture pixel coordinates, and drag() adds the 75 px brush offset. seen() renders main_rel and
 * samples a pixel. The activity loads and works on its own threads, so await() mixes real sleeps
 * with main-looper idling until a condition holds.
 */
package com.quanovio.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quanovio.naturephotoeditor.quanovio_splash.quanovio_FirstSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.AppUiUtils;

/**
 * The eraser as a user drives it: a photo picked on the launcher, the tool buttons, fingers on the
 * picture (the brush point 75 px above the finger) and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {
    /**
     * WHITE is the background to clear, GREY (55 below white per channel) sits near it, and RED is
     * the subject to keep.
     */
    private static final int WHITE = Color.WHITE, GREY = Color.rgb(200, 200, 200), RED = Color.RED;
    private Activity activity;
    private ViewGroup main;
    private Uri uri;
    /**
     * Pointer id of the first finger in touch(); a test sets it to 1 once finger 0 lifts, so the
     * remaining finger keeps its id.
     */
    private int firstFinger;

    /** A 320x300 photo (kept at that size on the 320 px wide screen): white, a grey strip in rows 0-19, a red square at 110-209. */
    private Uri photo(Bitmap.CompressFormat format) throws Exception {
        Bitmap b = Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(WHITE);
        // Only rows 0-199 are painted: grey in rows 0-19 across the width, and red in rows 100-199
        // for columns 110-209.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 320; x++) {
                if (y < 20 || (y >= 100 && x >= 110 && x < 210)) b.setPixel(x, y, y < 20 ? GREY : RED);
            }
        }
        // The file extension follows the format, so a JPEG test gets a lossy file with no alpha.
        File f = File.createTempFile("photo", "." + format.name());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 100, out);
        }
        return Uri.fromFile(f);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the activity's own threads run until the condition holds. */
    private static void await(BooleanSupplier done) throws Exception {
        // Polls for up to 10 s; it never fails on timeout, so the caller's later assertions catch
        // a load that never finished.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle(20);
        }
        // The extra 100 ms runs work posted just as the condition turned true.
        idle(100);
    }

    /** Picks the photo on the launcher and opens the eraser with the intent the launcher starts. */
    private void open(Uri photo) throws Exception {
        uri = photo;
        Activity launcher = Robolectric.setupActivity(quanovio_FirstSplashActivity.class);
        launcher.findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity sl = shadowOf(launcher);
        // Answers the launcher's picker request with the photo, which makes the launcher start the
        // eraser.
        sl.receiveResult(sl.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        activity = Robolectric.buildActivity(quanovio_EraserActivity.class, sl.getNextStartedActivity()).setup().get();
        // Clears the launcher's started intents so later checks see only what the eraser starts.
        sl.clearNextStartedActivities();
        main = activity.findViewById(R.id.main_rel);
        idle(1000);
        // After a second, the import shows a progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Loading is done when main_rel holds a second child, the picture, or when the activity
        // gives up and finishes.
        await(() -> main.getChildCount() == 2 || activity.isFinishing());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }

    private void menu(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Menu actions show a dialog while they run; waiting for it to close lets the action
        // finish first.
        await(() -> !dialog.isShowing());
    }

    /** One event with a finger at each (x, y), in the picture's pixels. */
    private void touch(int action, float... xy) {
        int[] at = new int[2];
        // Child 1 of main_rel is the picture; its window position plus picture offsets scaled by
        // main_rel's scale give window coordinates.
        main.getChildAt(1).getLocationInWindow(at);
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Consecutive ids from firstFinger, so a two-point event carries fingers firstFinger
            // and firstFinger + 1.
            props[i].id = firstFinger + i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xy[2 * i] * main.getScaleX();
            coords[i].y = at[1] + xy[2 * i + 1] * main.getScaleY();
        }
        // Dispatching through the activity sends the event down the window hierarchy as a real
        // touch would.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        idle(10);
    }

    /** A finger drawn through the points; each (x, y) is where the brush goes, so the finger is 75 px lower. */
    private void drag(float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is DOWN and the last is UP; a single pair sends only DOWN, so
            // callers repeat the point for a tap.
            touch(i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1] + 75);
        }
    }

    /** The view as it draws itself. */
    private static Bitmap shot(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** What the picture shows at (x, y). */
    private int seen(int x, int y) {
        // Draws the whole main_rel each time, so the pixel reflects every layer, the brush circle
        // included.
        return shot(main).getPixel(x, y);
    }

    @Test
    public void eraseClearsUnderTheBrushAboveTheFinger() throws Exception {
        open(photo(Bitmap.CompressFormat.PNG));
        click(R.id.erase_btn);
        View seeks = activity.findViewById(R.id.rel_seek_container);
        assertEquals(View.VISIBLE, seeks.getVisibility());
        // A finger at (20, 135) puts the brush at (20, 60); the size bars hide while a finger is
        // down.
        touch(MotionEvent.ACTION_DOWN, 20, 135);
        assertEquals(View.GONE, seeks.getVisibility());
        assertEquals(RED, seen(20, 40)); // the brush circle, radius 20 around the brush point
        // The stroke runs from brush point (20, 60) to (100, 60).
        touch(MotionEvent.ACTION_MOVE, 100, 135);
        touch(MotionEvent.ACTION_UP, 100, 135);
        assertEquals(View.VISIBLE, seeks.getVisibility());
        // On the stroke the pixel is fully transparent; at the finger's own row and 30 px below
        // the stroke, white remains.
        assertEquals(0, seen(60, 60));
        assertEquals(WHITE, seen(60, 135));
        assertEquals(WHITE, seen(60, 90));
    }

    @Test
    public void autoClearsTheBackgroundInOneTapAndTheThresholdBarReappliesIt() throws Exception {
        open(photo(Bitmap.CompressFormat.PNG));
        click(R.id.auto_btn);
        SeekBar threshold = activity.findViewById(R.id.threshold_seekbar);
        threshold.setProgress(50); // no tap yet: nothing to redo
        assertEquals(WHITE, seen(60, 60));
        threshold.setProgress(20);
        // A tap on white at brush point (20, 50) clears the white background.
        drag(20, 50, 20, 50);
        assertEquals(0, seen(5, 290));
        assertEquals(0, seen(250, 50));
        // At this threshold, grey (55 away from white) and red both stay.
        assertEquals(GREY, seen(5, 10));
        assertEquals(RED, seen(150, 150));
        threshold.setProgress(50); // 60 takes the grey (55 away) too
        assertEquals(0, seen(5, 10));
        assertEquals(RED, seen(150, 150));
        // Lowering the bar reapplies from the same tap: grey returns, while the white stays
        // cleared.
        threshold.setProgress(0);
        assertEquals(GREY, seen(5, 10));
        assertEquals(0, seen(5, 290));
    }

    /** A JPEG has no alpha, yet what auto clears shows the backdrop behind the picture. */
    @Test
    public void clearedPixelsOfAJpegShowTheBackdrop() throws Exception {
        open(photo(Bitmap.CompressFormat.JPEG));
        click(R.id.auto_btn);
        drag(20, 50, 20, 50);
        // Two levels above main_rel lies the view whose rendering includes the backdrop behind the
        // picture.
        View window = (View) main.getParent().getParent();
        Bitmap b = shot(window);
        int[] at = new int[2], origin = new int[2];
        main.getChildAt(1).getLocationInWindow(at);
        window.getLocationInWindow(origin);
        // Picture (5, 290) maps into the window shot by the picture's offset from the window view;
        // the cleared pixel shows the backdrop colour there.
        assertEquals(Color.rgb(0xcf, 0xe8, 0xef), b.getPixel(at[0] - origin[0] + 5, at[1] - origin[1] + 290));
    }

    @Test
    public void lassoCutsInsideOrOutsideThePath() throws Exception {
        open(photo(Bitmap.CompressFormat.PNG));
        click(R.id.lasso_btn);
        click(R.id.inside_cut_lay);
        // The brush path is the box 20..100 x 30..90, ended by repeating the last point; inside
        // cut clears inside it.
        drag(20, 30, 100, 30, 100, 90, 20, 90, 20, 90);
        assertEquals(0, seen(60, 60));
        assertEquals(WHITE, seen(150, 60));
        click(R.id.outside_cut_lay);
        drag(250, 60, 250, 60); // a tap draws no path: nothing goes
        assertEquals(WHITE, seen(250, 60));
        // Raw touches carry no offset, so these finger points put the brush at (200, 30), (300,
        // 30), (300, 90), and on UP at (200, 90).
        touch(MotionEvent.ACTION_DOWN, 200, 105);
        touch(MotionEvent.ACTION_MOVE, 300, 105);
        touch(MotionEvent.ACTION_MOVE, 300, 165);
        assertEquals(RED, seen(250, 30)); // the path is shown while it is drawn
        touch(MotionEvent.ACTION_UP, 200, 165);
        // Outside cut keeps the box and clears everything else: red at (150, 150) and white at (5,
        // 290) both go.
        assertEquals(WHITE, seen(250, 60));
        assertEquals(0, seen(150, 150));
        assertEquals(0, seen(5, 290));
    }

    @Test
    public void restoreBringsPixelsBackOverTheTintedCopy() throws Exception {
        open(photo(Bitmap.CompressFormat.PNG));
        click(R.id.erase_btn);
        drag(20, 60, 100, 60);
        click(R.id.restore_btn);
        // Restore mode shows the erased pixel as a green-tinted copy rather than transparent.
        int tinted = seen(60, 60);
        assertEquals(255, Color.green(tinted));
        assertTrue(Color.red(tinted) < 200);
        // Restoring along the same stroke brings back the original white.
        drag(20, 60, 100, 60);
        assertEquals(WHITE, seen(60, 60));
    }

    @Test
    public void zoomPansWithOneFingerAndScalesWithTwo() throws Exception {
        open(photo(Bitmap.CompressFormat.PNG));
        click(R.id.zoom_btn);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // A one-finger move of (30, 20) pans main_rel by the same amount.
        touch(MotionEvent.ACTION_MOVE, 80, 70);
        touch(MotionEvent.ACTION_UP, 80, 70);
        assertEquals(30, main.getTranslationX(), 0.01);
        assertEquals(20, main.getTranslationY(), 0.01);
        touch(MotionEvent.ACTION_DOWN, 100, 50);
        // The index bits mark pointer 1 as the finger going down, beside the one at (100, 50).
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 50, 150, 50);
        touch(MotionEvent.ACTION_MOVE, 80, 50, 170, 50);
        // Fingers 50 px apart move to 90 px apart, so the scale is 90 / 50 = 1.8.
        assertEquals(1.8, main.getScaleX(), 0.01);
        touch(MotionEvent.ACTION_POINTER_UP, 80, 50, 170, 50); // the first finger lifts
        firstFinger = 1;
        // The remaining finger stays at x 170, so the pan must not jump when the first finger
        // lifts.
        touch(MotionEvent.ACTION_MOVE, 170, 50);
        assertEquals(30, main.getTranslationX(), 0.01);
        // Zooming moves and scales the view only; the picture's pixels are unchanged.
        assertEquals(WHITE, seen(80, 50));
    }

    @Test
    public void menuUndoAndRedoStepThroughTheActions() throws Exception {
        open(photo(Bitmap.CompressFormat.PNG));
        click(R.id.erase_btn);
        drag(20, 60, 100, 60);
        click(R.id.auto_btn);
        drag(250, 60, 250, 60);
        assertEquals(0, seen(250, 60));
        // The first undo reverts the auto clear at (250, 60), and the second reverts the erase
        // stroke; redo reapplies only the erase.
        menu(R.id.menu_undo);
        assertEquals(WHITE, seen(250, 60));
        assertEquals(0, seen(60, 60));
        menu(R.id.menu_undo);
        assertEquals(WHITE, seen(60, 60));
        menu(R.id.menu_redo);
        assertEquals(0, seen(60, 60));
        assertEquals(WHITE, seen(250, 60));
        click(R.id.erase_btn);
        drag(20, 120, 60, 120); // a new action: nothing left to redo
        menu(R.id.menu_redo);
        assertEquals(WHITE, seen(250, 60));
        assertEquals(0, seen(40, 120));
    }

    /** In the second before the import, tools and done do nothing, and the photo still opens. */
    @Test
    public void tapsBeforeTheImportWaitForIt() throws Exception {
        // Built straight from an intent, without the launcher, so the taps below land before the
        // import has run.
        activity = Robolectric.buildActivity(quanovio_EraserActivity.class, new Intent().setData(photo(Bitmap.CompressFormat.PNG))).setup().get();
        main = activity.findViewById(R.id.main_rel);
        click(R.id.auto_btn);
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        // Neither the early tool tap nor the early done has started anything.
        assertTrue(!activity.isFinishing() && shadowOf(activity).getNextStartedActivity() == null);
        idle(1000);
        await(() -> main.getChildCount() == 2);
        click(R.id.auto_btn);
        drag(20, 50, 20, 50);
        assertEquals(0, seen(5, 290));
    }

    @Test
    public void anUnreadablePhotoClosesTheScreen() throws Exception {
        // The path does not exist, so the import fails and the screen closes with the error toast.
        open(Uri.fromFile(new File("/nonexistent/photo.png")));
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneOpensFeatherWithTheCutOutAndLeavingAsksFirst() throws Exception {
        open(photo(Bitmap.CompressFormat.JPEG));
        // A JPEG has no alpha, so the backdrop view's own colour is checked at its corner.
        assertEquals(Color.rgb(0xcf, 0xe8, 0xef), shot(activity.findViewById(R.id.tbg_img)).getPixel(5, 5));
        click(R.id.erase_btn);
        drag(20, 60, 100, 60);
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(quanovio_FeatherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getData());
        // The cut-out handed on keeps the photo's full 320x300 size, not a crop.
        assertEquals(320, AppUiUtils.bitmap.getWidth());
        assertEquals(300, AppUiUtils.bitmap.getHeight());
        assertEquals(0, Color.alpha(AppUiUtils.bitmap.getPixel(60, 60)));
        // The red is allowed to be near 255 because JPEG is lossy, but it must stay fully opaque.
        assertTrue(Color.red(AppUiUtils.bitmap.getPixel(150, 150)) > 240 && Color.alpha(AppUiUtils.bitmap.getPixel(150, 150)) == 255);
        assertTrue(activity.isFinishing());

        // Reopens the same photo to test leaving without saving.
        open(uri);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.leave_page_msg), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Declining the leave dialog keeps the screen and starts nothing; confirming after Back
        // returns to the splash screen and finishes.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(!activity.isFinishing() && shadowOf(activity).getNextStartedActivity() == null);
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(quanovio_FirstSplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
