/*
 * Tests saving and sharing: the editor's Save writes the rendered frame as a JPEG into the app
 * folder and broadcasts its URI. It then opens the share screen, which loads the file from the
 * static savedImagePath and sends it through a chooser. A save into a blocked folder must leave no
 * path behind.
 */
package com.elvatra.newphotolab.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.elvatra.newphotolab.R;
import com.elvatra.newphotolab.util.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void saveWritesTheFrameAsJpegAndOpensShareScreen() {
        MainActivity.selectedBitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        MainActivity.selectedBitmap.eraseColor(Color.rgb(200, 120, 40));
        // The editor reads the static bitmap while it is built, so the bitmap must be set first.
        ImageEditingActivity activity = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View frame = activity.findViewById(R.id.frm_Main);
        activity.findViewById(R.id.save).performClick();

        File file = new File(ImageEditingActivity.savedImagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), ApiConfig.folderName), file.getParentFile());
        // The name is eight digits, an underscore and six digits, with a .jpeg extension.
        assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The saved image has the frame layout's size, not the source bitmap's 1200 × 800.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast must carry the saved file's URI.
        assertEquals(Uri.fromFile(file), broadcasts.get(broadcasts.size() - 1).getData());
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSaveKeepsNoPathAndOpensNoShareScreen() throws Exception {
        MainActivity.selectedBitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        // Cleared first, so a null path afterwards proves the failed save set nothing.
        ImageEditingActivity.savedImagePath = null;
        ImageEditingActivity activity = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File folder = new File(Environment.getExternalStorageDirectory(), ApiConfig.folderName);
        // Replacing the folder with a plain file makes the save fail; delete works only if the
        // folder is empty, which the assertion checks.
        assertTrue(folder.delete() && folder.createNewFile());
        activity.findViewById(R.id.save).performClick();

        assertNull(ImageEditingActivity.savedImagePath);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheSavedJpegThroughAChooser() throws Exception {
        // A 300 × 200 JPEG in the cache directory, used as the saved image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ImageEditingActivity.savedImagePath = file.getPath();
        // Both static fields are set to the plain path before the share screen is built.
        ImageEditingActivity.savedImageUri = file.getPath();
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.saved_image)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent of type image/jpeg whose stream extra is the file's URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
