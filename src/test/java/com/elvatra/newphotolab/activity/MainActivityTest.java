/*
 * Tests the start screen: picking a photo decodes it into the static MainActivity.selectedBitmap
 * and opens the crop screen. It also checks that cancelling the pick keeps the screen open and
 * that back opens the exit screen.
 */
package com.elvatra.newphotolab.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.elvatra.newphotolab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clicks the gallery button and checks that it asks for any image type with ACTION_PICK; the
     * returned intent is needed to deliver a result to the matching request.
     */
    private Intent pickFromGallery(Activity activity) {
        activity.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        return pick;
    }

    @Test
    public void pickedPhotoIsDecodedAndCropScreenStarted() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver serves these PNG bytes for the URI, so the activity can
        // decode the picked image.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        MainActivity.selectedBitmap = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(pickFromGallery(activity), Activity.RESULT_OK, new Intent().setData(uri));

        // The decoded bitmap keeps the full 1200 × 800 size.
        assertEquals(1200, MainActivity.selectedBitmap.getWidth());
        assertEquals(800, MainActivity.selectedBitmap.getHeight());
        assertEquals(CropActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledPickStaysAndBackOpensExitScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // A cancelled result with no data starts nothing and leaves the activity running.
        shadow.receiveResult(pickFromGallery(activity), Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
