/*
 * Drives quanovio_BackgroundActivity under Robolectric, the screen that places a cut-out photo
 * over a background. Each test calls open(), which sets the shared static AppUiUtils bitmap and
 * photo URI and then launches the activity. The helpers shot, center, drag and pick render the
 * R.id.rel canvas, sample pixels, replay finger paths and answer the colour dialog. Each helper
 * idles the main looper so posted work finishes before assertions. The tests cover random and
 * preset backgrounds, colour fill, gallery import, saving with a hand-off to the gallery, the back
 * key, and BitmapUtils.cropToContent.
 */
package com.quanovio.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanovio.naturephotoeditor.personal_tk.ActivityGallery;
import com.quanovio.naturephotoeditor.quanovio_tkcreation.quanovio_MyCreationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import unnamed.AppUiUtils;
import unnamed.StickerViewTest;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {
    /**
     * An arbitrary opaque colour for the cut-out block, so a pixel check can tell the cut-out
     * apart from any background.
     */
    static final int CUT = Color.rgb(10, 20, 30);

    /** A PNG file of the given size and colour, as a picked photo. */
    static Uri photo(int w, int h, int color) throws Exception {
        // A solid bitmap is written as a lossless PNG to a temp file, so decoding it gives back
        // the exact colour.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Opens the screen as Feather's Add BG does, with a 200x160 cut-out: a CUT block at 40..160 x 30..130. */
    public static quanovio_BackgroundActivity open() throws Exception {
        Bitmap cut = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(CUT);
        new Canvas(cut).drawRect(40, 30, 160, 130, paint);
        // The activity reads its cut-out and photo from these static AppUiUtils fields, so they
        // must be set before the activity is built.
        AppUiUtils.bitmap = cut;
        AppUiUtils.imageUri = photo(200, 160, Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), quanovio_BackgroundActivity.class).setData(AppUiUtils.imageUri);
        quanovio_BackgroundActivity activity = Robolectric.buildActivity(quanovio_BackgroundActivity.class, intent).setup().get();
        // Lets work posted during creation run before the caller inspects the screen.
        idle();
        return activity;
    }

    public static void idle() {
        // Advancing the main looper 100 ms runs posted and delayed work up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** What the canvas (R.id.rel) shows. */
    public static Bitmap shot(Activity activity) {
        View canvas = activity.findViewById(R.id.rel);
        // Rendering needs the view to be laid out already; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int center(Bitmap bitmap) {
        // For example, a 240x320 canvas is sampled at (120, 160).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static int drawable(int res) {
        // The centre of a decoded drawable stands for its colour in comparisons with the canvas.
        return center(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res));
    }

    /** One finger along the points (x0, y0, x1, y1, ...) on the view, then lifted; the main looper is idled. */
    public static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        // Index of the last x in xy; with a single point, last is 0, so only DOWN and then UP are
        // sent at that point.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event times step by the array index from a shared down time, so the moves stay in
            // order.
            MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Timing UP at t + xy.length puts it after every move, at the last point.
        MotionEvent up = MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        idle();
    }

    @Test
    public void randomBackgroundBehindTheCutOutWhichOneFingerDrags() throws Exception {
        quanovio_BackgroundActivity activity = open();
        Bitmap shot = shot(activity);
        assertEquals(240, shot.getWidth());
        // A corner pixel shows the background, since the cut-out lies in the middle.
        int bg = shot.getPixel(5, 5);
        String name = null;
        // Finds which of bg1..bg25 the activity picked, by matching the corner pixel against the
        // centre colour of each drawable.
        for (int i = 1; i <= 25; i++) {
            name = bg == drawable(activity.getResources().getIdentifier("bg" + i, "drawable", activity.getPackageName())) ? "bg" + i : name;
        }
        assertTrue(name != null);
        // The cut-out's CUT block covers the canvas centre at first.
        assertEquals(CUT, center(shot));
        // A move under the 0.1 px sensitivity leaves it; the finger's whole path then moves it 90 px right.
        View cut = activity.findViewById(R.id.erased_image);
        // A 0.05 px move is below the 0.1 px sensitivity named in the comment above, so the
        // cut-out must not move.
        drag(cut, 100, 80, 100.05f, 80);
        assertEquals(0f, cut.getTranslationX(), 0f);
        // From 100 to 190 is a 90 px move along x.
        drag(cut, 100, 80, 100.05f, 80, 190, 80);
        shot = shot(activity);
        assertEquals(bg, center(shot));
        // The canvas centre was (120, 160), so the block's former centre pixel is now at (210,
        // 160), while the centre shows the background.
        assertEquals(CUT, shot.getPixel(120 + 90, 160));
    }

    @Test
    public void backgroundIconShowsThePresetRowAndTheNextTapHidesIt() throws Exception {
        quanovio_BackgroundActivity activity = open();
        View row = activity.findViewById(R.id.hsBackMenus);
        assertEquals(View.INVISIBLE, row.getVisibility());
        activity.findViewById(R.id.imgbackground).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        // Showing the row starts an animation on it, which hiding does not require.
        assertTrue(row.getAnimation() != null);
        activity.findViewById(R.id.imgbackground).performClick();
        assertEquals(View.INVISIBLE, row.getVisibility());
    }

    /** Taps the colour wheel of the open picker at (dx, dy) of its radius from the centre, then the button. */
    static void pick(float dx, float dy, int button) {
        // Lets the picker dialog opened by the click appear before it is looked up.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View wheel = dialog.findViewById(android.R.id.custom);
        // The wheel is the first child of the dialog's custom container.
        wheel = ((ViewGroup) wheel).getChildAt(0);
        // The tap radius is 90% of half the wheel's smaller side, so offsets of plus or minus 1
        // stay inside the wheel.
        float r = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f * 0.9f;
        // One point, so drag sends a DOWN and an UP at the same spot, a single tap.
        drag(wheel, wheel.getWidth() / 2f + dx * r, wheel.getHeight() / 2f + dy * r);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void colourAndOkFillTheCanvasCancelLeavesItAndAPresetResizesIt() throws Exception {
        quanovio_BackgroundActivity activity = open();
        activity.findViewById(R.id.colorback).performClick();
        // A tap left of the wheel centre followed by OK is expected to fill the canvas with cyan.
        pick(-1, 0, DialogInterface.BUTTON_POSITIVE);
        Bitmap shot = shot(activity);
        // The colour fill resizes the canvas to 320 px wide, unlike the 240 px random background.
        assertEquals(320, shot.getWidth());
        assertEquals(Color.CYAN, shot.getPixel(5, 5));
        activity.findViewById(R.id.colorback).performClick();
        // Cancel after tapping the other side must leave the cyan fill.
        pick(1, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.CYAN, shot(activity).getPixel(5, 5));
        int[] presets = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5, R.id.p6, R.id.p7, R.id.p8, R.id.p9};
        int[] art = {R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5, R.drawable.p6, R.drawable.p7, R.drawable.p8, R.drawable.p9};
        // Each preset button is paired by index with its drawable; each must reset the canvas to
        // 240x320 and show that art.
        for (int i = 0; i < presets.length; i++) {
            activity.findViewById(presets[i]).performClick();
            idle();
            shot = shot(activity);
            assertEquals(240, shot.getWidth());
            assertEquals(320, shot.getHeight());
            assertEquals(drawable(art[i]), shot.getPixel(5, 5));
        }
    }

    @Test
    public void galleryPickBecomesTheFittedBackgroundAndAnUnreadableOneToasts() throws Exception {
        quanovio_BackgroundActivity activity = open();
        activity.findViewById(R.id.gal1).performClick();
        // The gallery button starts a chooser whose wrapped ACTION_PICK intent is pulled from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A 600x300 green photo comes back as the picker result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo(600, 300, Color.GREEN)));
        idle();
        // Fitted into the 320x470 screen less 2 dp wide and 107 dp high.
        Bitmap shot = shot(activity);
        // With 1 dp at 1 px, the box is 318x363; the 2:1 photo is width-limited, so its scale is
        // 318/600 and its height is 300 x 0.53 = 159.
        assertEquals(318, shot.getWidth());
        assertEquals(159, shot.getHeight());
        assertEquals(Color.GREEN, shot.getPixel(5, 5));
        // An empty file cannot be decoded as an image, so the import error toast is expected and
        // the previous background stays.
        File bad = File.createTempFile("bad", ".png");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, shot(activity).getPixel(5, 5));
    }

    @Test
    public void doneSavesTheCanvasWithItsStickerButNoFramesAndMyCreationListsIt() throws Exception {
        // Saving writes to public external storage, so it must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        quanovio_BackgroundActivity activity = open();
        View canvas = activity.findViewById(R.id.rel);
        StickerViewTest.addSticker(activity, R.id.imgC4, 2);
        boolean[] offMain = {false};
        ((ViewGroup) canvas).addView(new View(activity) { // draws nothing; notes the capture's thread
            @Override
            public void draw(Canvas c) {
                offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        }, 1, 1);
        // The first tap gives the reference picture; the sticker's blue shows at (120, 184).
        drag(canvas, 10, 10);
        Bitmap picture = shot(activity);
        assertEquals(StickerViewTest.BLUE, picture.getPixel(120, 184));
        // A second tap changes what the canvas draws, yet the saved image must still equal the
        // picture taken before it.
        drag(canvas, 120, 160);
        assertFalse(picture.sameAs(shot(activity)));
        ((Toolbar) activity.findViewById(R.id.toolbar_addbg)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        Intent next = null;
        // Saving may finish on another thread, so this polls for up to about 2 s, idling the
        // looper each time, until the next activity starts.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(10);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        // The null check is left to this line: if nothing started, next is null and the test fails
        // here.
        assertEquals(ActivityGallery.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(offMain[0]);
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, next).setup().get();
        ViewGroup content = (ViewGroup) gallery.findViewById(android.R.id.content);
        // The gallery shows the saved bitmap in its first content child, pixel for pixel equal to
        // the reference picture.
        assertTrue(picture.sameAs(((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one PNG lands in the Pictures directory; it must decode to the reference
        // picture, and its path must appear in the toast.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertTrue(picture.sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
        // Setting up the creations screen fills its static creations list, whose first entry must
        // be the saved file.
        Robolectric.buildActivity(quanovio_MyCreationActivity.class).setup();
        assertEquals(saved[0].getPath(), quanovio_MyCreationActivity.creations.get(0));
    }

    @Test
    public void backOpensFeatherWithThePhoto() throws Exception {
        quanovio_BackgroundActivity activity = open();
        // A full DOWN and UP pair is sent, so handling on either key phase is exercised.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(quanovio_FeatherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppUiUtils.imageUri, next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropToContentKeepsTheNonTransparentPixels() {
        Bitmap bitmap = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // Content spans columns 10..29 and rows 5..14, hence 20x10; the alpha-1 pixel at (29, 14)
        // still counts as content.
        bitmap.setPixel(10, 5, Color.RED);
        bitmap.setPixel(29, 14, 0x01000000);
        Bitmap cropped = BitmapUtils.cropToContent(bitmap);
        assertEquals(20, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        Bitmap empty = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        // A bitmap with no visible pixel comes back compared equal to the input rather than
        // cropped to nothing.
        assertEquals(empty, BitmapUtils.cropToContent(empty));
    }
}
