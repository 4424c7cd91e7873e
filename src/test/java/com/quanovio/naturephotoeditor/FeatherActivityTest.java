/*
 * Drives the feather screen under Robolectric the way a user would, from the moment the eraser
 * hands over its result. Each test builds the screen through open(). open() writes a red PNG photo
 * to a temp file and puts a cut-out bitmap and the photo's Uri into AppUiUtils' static fields. It
 * then launches the activity with that Uri as intent data. The tests drag the smooth bar, pan the
 * cut-out and tap the backdrop button, read back the bitmaps the ImageViews show, and check which
 * screen starts next and with what data.
 */
package com.quanovio.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppUiUtils;

@RunWith(RobolectricTestRunner.class)
public class FeatherActivityTest {
    /**
     * Uri of the temp PNG from the latest open(). Both next screens are expected to receive it as
     * intent data.
     */
    private Uri uri;
    /**
     * The cut-out handed in through AppUiUtils.bitmap. The backdrop test expects the main image to
     * keep showing this same bitmap while the backdrops change.
     */
    private Bitmap cut;

    /** Opens the screen as the eraser's done does: a red photo and its cut-out, a 120x100 block. */
    private quanovio_FeatherActivity open() throws Exception {
        // The photo has the same 200x160 size as the cut-out, so pixel coordinates mean the same
        // thing in both.
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // createTempFile makes a new file on each call, so each open() gets its own Uri. The
        // assertions compare against this.uri from the latest call.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        this.uri = Uri.fromFile(file);
        this.cut = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The block spans x 40 to 160 and y 30 to 130. Pixel (42,80) therefore lies two pixels
        // inside its left edge, where feathering should show, and the centre (100,80) lies deep
        // inside it.
        new Canvas(this.cut).drawRect(40, 30, 160, 130, red);
        // Both statics are filled before setup() runs the activity's create and resume steps.
        AppUiUtils.bitmap = this.cut;
        AppUiUtils.imageUri = this.uri;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), quanovio_FeatherActivity.class).setData(this.uri);
        // setup() creates, starts, resumes and shows the activity. idleMainLooper then runs the
        // posted layout work, so the views have real sizes before the tests read widths or touch
        // them.
        quanovio_FeatherActivity activity = Robolectric.buildActivity(quanovio_FeatherActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Works only when the ImageView holds a BitmapDrawable; any other drawable makes the cast
     * throw.
     */
    private static Bitmap shown(View activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * For the 200x160 bitmaps here, this reads pixel (100,80).
     */
    private static int center(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * x is in the view's own coordinates and y is fixed at its vertical middle. The event is
     * recycled after dispatch because obtain() takes it from a shared pool.
     */
    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the smooth bar's thumb from its middle to x and lets go. */
    private static void release(SeekBar bar, float x) {
        // Pressing at the middle and moving to x means x = 0 drives the progress to its minimum
        // and x = width drives it to its maximum. SeekBar reports the end of tracking on the up
        // event, so work done on release happens there.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, x);
        touch(bar, MotionEvent.ACTION_UP, x);
    }

    @Test
    public void feathersTheEdgesAndCarriesTheResultOn() throws Exception {
        quanovio_FeatherActivity activity = open();
        View root = activity.getWindow().getDecorView();
        SeekBar bar = (SeekBar) root.findViewById(R.id.seekbar);
        // Before any smoothing, the pixel just inside the block's edge is fully opaque.
        assertEquals(255, Color.alpha(shown(root, R.id.main_img).getPixel(42, 80)));
        // A mid-bar release is expected to soften the edge below half alpha, while the centre
        // stays pure opaque red.
        release(bar, bar.getWidth() / 2f);
        Bitmap soft = shown(root, R.id.main_img);
        assertTrue(Color.alpha(soft.getPixel(42, 80)) < 128);
        assertEquals(Color.RED, center(soft));
        // Dragging fully left gives progress 0, which is expected to bring back the sharp, fully
        // opaque edge.
        release(bar, 0);
        assertEquals(0, bar.getProgress());
        assertEquals(255, Color.alpha(shown(root, R.id.main_img).getPixel(42, 80)));
        root.findViewById(R.id.imgbgtransparent).performClick(); // a new backdrop keeps it sharp
        assertEquals(255, Color.alpha(shown(root, R.id.main_img).getPixel(42, 80)));
        // Full right sets the largest feather, so the bitmap carried on in AppUiUtils.bitmap
        // should again be soft at (42,80).
        release(bar, bar.getWidth());
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar_feather);
        // Fires the menu item's handler directly, as a tap on the done action would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_done, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(quanovio_BackgroundActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(this.uri, next.getData());
        // AppUiUtils.bitmap is expected to now hold the feathered result, not the sharp cut-out.
        assertTrue(Color.alpha(AppUiUtils.bitmap.getPixel(42, 80)) < 128);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cutOutPansOverBackdropsTheButtonCycles() throws Exception {
        View root = open().getWindow().getDecorView();
        View image = root.findViewById(R.id.main_img);
        // A drag from x = 10 to x = 40 should move the cut-out by the 30 px difference.
        touch(image, MotionEvent.ACTION_DOWN, 10);
        touch(image, MotionEvent.ACTION_MOVE, 40);
        assertEquals(30f, image.getTranslationX(), 0);
        // Each row pairs the icon the backdrop button should show with the backdrop behind the
        // cut-out. Five taps step through the five looks and wrap around, which is why the last
        // row repeats the first.
        int[][] looks = {{R.drawable.icon_bg_transparent, R.drawable.tbg1}, {R.drawable.icon_bg_black, R.drawable.tbg3},
                {R.drawable.icon_bg_green, R.drawable.tbg}, {R.drawable.icon_gray_bg, R.drawable.tbg5},
                {R.drawable.icon_bg_white, R.drawable.tbg4}, {R.drawable.icon_bg_transparent, R.drawable.tbg1}};
        for (int i = 0; i < looks.length; i++) {
            if (i > 0) {
                root.findViewById(R.id.imgbgtransparent).performClick();
            }
            // Resource and shown image are compared by their centre pixel only, not as whole
            // bitmaps.
            assertEquals(center(BitmapFactory.decodeResource(root.getResources(), looks[i][0])), center(shown(root, R.id.imgbgtransparent)));
            assertEquals(center(BitmapFactory.decodeResource(root.getResources(), looks[i][1])), center(shown(root, R.id.tbg_img)));
            assertEquals(this.cut, shown(root, R.id.main_img));
        }
    }

    @Test
    public void backAndHomeOpenTheEraser() throws Exception {
        // Pass 0 leaves through the back key, and pass 1 through the toolbar's navigation button.
        for (int home = 0; home < 2; home++) {
            quanovio_FeatherActivity activity = open();
            if (home == 1) {
                Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_feather);
                // The navigation button is found as an ImageButton child rather than by id, so
                // every ImageButton child of the toolbar gets clicked.
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    if (toolbar.getChildAt(i) instanceof ImageButton) {
                        toolbar.getChildAt(i).performClick();
                    }
                }
            } else {
                // Both key down and key up are sent, since back handling may act on either one.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(quanovio_EraserActivity.class.getName(), next.getComponent().getClassName());
            // Both exits are expected to mark the eraser start with isFromMain and to pass the
            // photo's Uri along.
            assertTrue(next.getBooleanExtra("isFromMain", false));
            assertEquals(this.uri, next.getData());
            assertTrue(activity.isFinishing());
        }
    }
}
