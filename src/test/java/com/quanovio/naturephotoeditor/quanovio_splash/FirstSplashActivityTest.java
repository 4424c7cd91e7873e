/*
 * Checks the launch screen's two buttons: picking a photo starts an image picker for a result and
 * then the eraser with the picked Uri, and My Creation opens the list screen.
 */
package com.quanovio.naturephotoeditor.quanovio_splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quanovio.naturephotoeditor.R;
import com.quanovio.naturephotoeditor.quanovio_EraserActivity;
import com.quanovio.naturephotoeditor.quanovio_tkcreation.quanovio_MyCreationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstSplashActivityTest {
    @Test
    public void pickedPhotoOpensTheEraserAndMyCreationOpensTheList() {
        quanovio_FirstSplashActivity activity = Robolectric.buildActivity(quanovio_FirstSplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btn_pick_photo).performClick();
        // The picker is started for a result, so it is read from the for-result queue, not the
        // plain started-activity queue.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri photo = Uri.parse("file:///sdcard/Pictures/photo.png");
        // Feeds RESULT_OK with the photo's Uri back as if the picker had returned. The eraser
        // should then start with that Uri as its data.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(quanovio_EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(photo, eraser.getData());

        activity.findViewById(R.id.btn_my_creation).performClick();
        // Reads the next queued plain start, which the test expects to be the list screen.
        assertEquals(quanovio_MyCreationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
