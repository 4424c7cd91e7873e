/*
 * Starts the app's two flows: one button asks for any image through a pick intent and, when one
 * comes back, opens the eraser with its content URI as the intent's data; the other button opens
 * My Creation.
 */
package com.quanovio.naturephotoeditor.quanovio_splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quanovio.naturephotoeditor.R;
import com.quanovio.naturephotoeditor.quanovio_EraserActivity;
import com.quanovio.naturephotoeditor.quanovio_tkcreation.quanovio_MyCreationActivity;

/**
 * The launcher: picks a photo for the eraser, or opens My Creation.
 */
public class quanovio_FirstSplashActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult checks to recognise the pick result.
     */
    static final int PICK_PHOTO = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoediterstudio_activity_splash);
        findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
        findViewById(R.id.btn_my_creation).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(quanovio_FirstSplashActivity.this, quanovio_MyCreationActivity.class));
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent leaves the user on this screen.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            // The picked image is passed as the intent's data, not as an extra.
            startActivity(new Intent(this, quanovio_EraserActivity.class).setData(data.getData()));
        }
    }
}
