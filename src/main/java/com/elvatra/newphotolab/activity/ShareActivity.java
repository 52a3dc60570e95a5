/*
 * Shows the image file that ImageEditingActivity named in its static savedImagePath, and its share
 * button sends a JPEG stream through the system chooser. Both static fields of
 * ImageEditingActivity must be set before this screen starts: the view reads one, the share intent
 * the other.
 */
package com.elvatra.newphotolab.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elvatra.newphotolab.R;

import java.io.File;

/**
 * Shows the picture that ImageEditingActivity saved and shares it.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.saved_image)).setImageBitmap(BitmapFactory.decodeFile(ImageEditingActivity.savedImagePath));
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                // savedImageUri is read as a file path and turned into a file URI for
                // EXTRA_STREAM.
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ImageEditingActivity.savedImageUri)));
                startActivity(Intent.createChooser(send, "Share"));
            }
        });
    }
}
