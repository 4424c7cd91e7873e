/*
 * Tests the creations list against image files written into the public Pictures folder of the
 * emulated storage. A WallpaperManager shadow records the bitmap set as wallpaper. Before each
 * test, setUp mounts storage and creates the folder. pic writes coloured test images there, and
 * start builds the activity and lets the main looper run for 100 ms. Tests tap buttons on cards
 * through click, answer alert dialogs through answer, and check thumbnails and wallpaper by colour
 * with shows.
 */
package com.quanovio.naturephotoeditor.quanovio_tkcreation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanovio.naturephotoeditor.R;
import com.quanovio.naturephotoeditor.quanovio_splash.quanovio_FirstSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyCreationActivityTest.Wallpaper.class)
public class MyCreationActivityTest {
    /** Keeps the bitmap set as wallpaper: Robolectric's ShadowWallpaperManager names a class SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static and never cleared, so it holds the last bitmap set during the whole run.
         */
        static Bitmap set;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean backup, int which) {
            set = bitmap;
            return 1;
        }
    }

    private File dir;

    @Before
    public void setUp() {
        // Storage must be mounted for the screen to list files. The last test switches it to
        // removed to reach the error path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        this.dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        this.dir.mkdirs();
    }

    /** Writes a picture of the given colour (with noise when big, so it passes 1 KB) into Pictures. */
    private File pic(String name, int color, boolean big) throws Exception {
        // 48x48 pixels with noise make a file over 1 KB, while a plain 4x4 stays under it.
        int n = big ? 48 : 4;
        Bitmap b = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same noise on every run.
        Random r = new Random(1);
        // Index i maps to x = i % n and y = i / n. The 0x1f1f1f mask leaves alpha alone and shifts
        // each colour channel by at most 31.
        for (int i = 0; i < n * n; i++) b.setPixel(i % n, i / n, big ? color ^ (r.nextInt() & 0x1f1f1f) : color);
        File f = new File(this.dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Names ending in .png or .gif are saved as PNG data and every other name as JPEG,
            // both at quality 100.
            b.compress(name.endsWith(".png") || name.endsWith(".gif") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    private quanovio_MyCreationActivity start() {
        quanovio_MyCreationActivity a = Robolectric.buildActivity(quanovio_MyCreationActivity.class).setup().get();
        idle();
        return a;
    }

    /** Saves a red a.png and a blue b.jpg, and opens the screen: b.jpg is the first card. */
    private quanovio_MyCreationActivity startWithTwo() throws Exception {
        pic("a.png", Color.RED, true);
        pic("b.jpg", Color.BLUE, true);
        return start();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs the tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static RecyclerView grid(quanovio_MyCreationActivity a) {
        return (RecyclerView) a.findViewById(R.id.rv_mycreation);
    }

    private static void click(quanovio_MyCreationActivity a, int card, int id) {
        // The card index is a child position among the laid-out views. It matches the adapter
        // position only while every card is on screen.
        grid(a).getChildAt(card).findViewById(id).performClick();
        idle();
    }

    /** Checks the question asked and answers it with the given button. */
    private static void answer(String question, int button) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
        idle();
    }

    /** Whether the drawable shows a picture of this colour (give or take the noise). */
    private static boolean shows(int color, Drawable d) {
        if (!(d instanceof BitmapDrawable)) return false;
        int p = ((BitmapDrawable) d).getBitmap().getPixel(2, 2);
        // Sums the channel differences at pixel (2,2). A total under 100 absorbs noise of up to 31
        // per channel plus JPEG loss.
        return Math.abs(Color.red(color) - Color.red(p)) + Math.abs(Color.green(color) - Color.green(p)) + Math.abs(Color.blue(color) - Color.blue(p)) < 100;
    }

    @Test
    public void listsBigPicturesNewestNameFirstInTwoColumnsAndFillsTheAd() throws Exception {
        // Three of these files are expected to be listed. 2024_small is under 1 KB, 2025_other has
        // a .gif name, and 2026_edge is exactly 1024 bytes of zeros, so those three are left out.
        // The listed ones run by name descending: 2023_c blue, 2022_b green, 2021_a red.
        pic("2021_a.jpeg", Color.RED, true);
        pic("2023_c.jpg", Color.BLUE, true);
        pic("2022_b.png", Color.GREEN, true);
        pic("2024_small.png", Color.RED, false);
        pic("2025_other.gif", Color.RED, true);
        try (FileOutputStream out = new FileOutputStream(new File(this.dir, "2026_edge.png"))) {
            out.write(new byte[1024]);
        }
        start(); // a second start must not list the pictures twice
        quanovio_MyCreationActivity a = start();
        RecyclerView rv = grid(a);
        assertEquals(View.GONE, a.findViewById(R.id.noimage).getVisibility());
        assertEquals(3, rv.getAdapter().getItemCount());
        int[] colors = {Color.BLUE, Color.GREEN, Color.RED};
        for (int i = 0; i < 3; i++) {
            ImageView thumb = (ImageView) rv.getChildAt(i).findViewById(R.id.iv_creationimage);
            // Thumbnails may arrive later, so the check retries up to 100 times, 50 ms apart,
            // idling the looper each time.
            for (int t = 0; t < 100 && !shows(colors[i], thumb.getDrawable()); t++) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(shows(colors[i], thumb.getDrawable()));
        }
        View c0 = rv.getChildAt(0), c1 = rv.getChildAt(1), c2 = rv.getChildAt(2);
        // The layout has two columns: the first two cards share a top edge side by side, and the
        // third sits below the first.
        assertTrue(c0.getTop() == c1.getTop() && c0.getRight() <= c1.getLeft() && c2.getTop() >= c0.getBottom());

        View ad = a.findViewById(R.id.llAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Advertiser", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
    }

    @Test
    public void tappingAPictureOpensItInTheZoomDialog() throws Exception {
        quanovio_MyCreationActivity a = startWithTwo();
        // b.jpg sorts first, so card 1 is the red a.png.
        click(a, 1, R.id.iv_creationimage);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(shows(Color.RED, ((ImageView) d.findViewById(R.id.iv_creationzoom)).getDrawable()));
    }

    @Test
    public void deleteAsksAndYesRemovesTheFileAndCardUntilNoimageShows() throws Exception {
        quanovio_MyCreationActivity a = startWithTwo();
        File a1 = new File(this.dir, "a.png"), b1 = new File(this.dir, "b.jpg");
        String ask = "Are you sure you want delete this?";
        // Card 0 is b.jpg. No keeps it, and Yes deletes only that file and its card.
        click(a, 0, R.id.ic_delete);
        answer(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(b1.exists());
        click(a, 0, R.id.ic_delete);
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(b1.exists());
        assertTrue(a1.exists());
        assertEquals(1, grid(a).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.noimage).getVisibility());
        // With one file left, the screen is expected to show noimage after the last delete.
        click(a, 0, R.id.ic_delete); // the card left, rebound at position 0
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(a1.exists());
        assertEquals(0, grid(a).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noimage).getVisibility());
    }

    @Test
    public void shareOpensAChooserCarryingThePicture() throws Exception {
        quanovio_MyCreationActivity a = startWithTwo();
        // Card 0 shares b.jpg: a chooser wrapping ACTION_SEND with the file's Uri as its stream
        // extra.
        click(a, 0, R.id.ic_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(this.dir, "b.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsksAndYesSetsTheWallpaper() throws Exception {
        quanovio_MyCreationActivity a = startWithTwo();
        // Yes on card 1 should set the red a.png as wallpaper and raise a confirmation toast.
        click(a, 1, R.id.ic_set);
        answer("Set image as wallpaper?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(Color.RED, new BitmapDrawable(a.getResources(), Wallpaper.set)));
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        new File(this.dir, "b.jpg").delete(); // gone since the list was made: nothing is set
        click(a, 0, R.id.ic_set);
        answer("Set image as wallpaper?", DialogInterface.BUTTON_POSITIVE);
        // The toasts were reset above, so null here means no confirmation followed.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoPicturesNoimageShowsCreateNewOpensTheLauncherAndBackCloses() {
        // With an empty folder, the noimage view shows, and create-new opens the launch screen and
        // finishes this one.
        quanovio_MyCreationActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noimage).getVisibility());
        a.findViewById(R.id.txtcreatenew).performClick();
        assertEquals(quanovio_FirstSplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        a = start();
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());

        // With storage removed, the expected result is an error toast and the empty-state view.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        a = start();
        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noimage).getVisibility());
    }
}
