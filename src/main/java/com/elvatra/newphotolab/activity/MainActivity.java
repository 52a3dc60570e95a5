/*
 * Lets the user pick a photo through the system picker, decodes it into the static selectedBitmap
 * and only then opens CropActivity, which reads that field. The gallery button starts the pick,
 * and onActivityResult reacts only to the PICK_IMAGE answer. Back goes to BackActivity and ends
 * this screen.
 */
package com.elvatra.newphotolab.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.elvatra.newphotolab.R;

import java.io.InputStream;

/**
 * The start: picks a photo from the gallery into selectedBitmap and opens CropActivity.
 */
public class MainActivity extends Activity {
    /**
     * Request code that ties the picker's answer in onActivityResult to the pick started here.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * The photo being worked on: CropActivity crops it in place and ImageEditingActivity edits it.
     */
    public static Bitmap selectedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, an answer to another request or a missing intent leaves selectedBitmap
        // as it was and opens nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                selectedBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while opening or reading the picked content returns here, so
                // CropActivity starts only after a read that did not throw.
                return;
            }
            startActivity(new Intent(this, CropActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, BackActivity.class));
        // finish removes this screen from the back stack, so going back from BackActivity does not
        // return here.
        finish();
    }
}
