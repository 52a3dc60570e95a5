/*
 * Tests the crop screen, which reads the static MainActivity.selectedBitmap as input and replaces
 * it with the crop when Next is pressed. It checks the sizes each aspect ratio produces, that only
 * the chosen option is highlighted, and where the navigation buttons lead.
 */
package com.elvatra.newphotolab.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.elvatra.newphotolab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    /**
     * Pairs each option's clickable layout with the TextView that holds its label, for the
     * highlight check.
     */
    private static final int[][] OPTIONS = {
            {R.id.btnCropOriginal, R.id.org_size}, {R.id.btnCropSquare, R.id.square_size},
            {R.id.btnCropCustom, R.id.custom_size}, {R.id.btnCrop4_5, R.id.size_4_5},
            {R.id.btnCrop5_6, R.id.size_5_6}, {R.id.btnCrop16_9, R.id.size_16_9}, {R.id.btnCrop4_3, R.id.size4_3}};
    private CropActivity activity;

    @Before
    public void setUp() {
        // A 1200 × 800 bitmap is shared through the static field and must be set before the
        // activity is built.
        MainActivity.selectedBitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(CropActivity.class).setup().get();
    }

    /**
     * Chooses an option, then presses Next; the result is whatever Next left in the static field.
     */
    private Bitmap cropWith(int option) {
        activity.findViewById(option).performClick();
        activity.findViewById(R.id.next_main).performClick();
        return MainActivity.selectedBitmap;
    }

    @Test
    public void nextOpensEditorWithTheCrop() {
        // For 4:5 on 1200 × 800, height is the limit: the crop keeps all 800 rows and 800 × 4 / 5
        // = 640 columns.
        Bitmap cropped = cropWith(R.id.btnCrop4_5);
        assertEquals(640, cropped.getWidth());
        assertEquals(800, cropped.getHeight());
        assertEquals(ImageEditingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratiosCropTheLargestCentredWindow() {
        // For 16:9, width is the limit: 1200 × 9 / 16 = 675 rows, and 675 × 16 / 9 gives back
        // 1200.
        assertEquals(1200, cropWith(R.id.btnCrop16_9).getHeight() * 16 / 9);
        // The previous crop replaced the static bitmap, so a fresh full-size one is needed before
        // the next crop.
        MainActivity.selectedBitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        Bitmap custom = cropWith(R.id.btnCropCustom);
        // Custom with no adjustment keeps the whole 1200 × 800 image.
        assertEquals(1200, custom.getWidth());
        assertEquals(800, custom.getHeight());
    }

    @Test
    public void chosenOptionAloneIsHighlighted() {
        int bg = activity.getResources().getColor(R.color.crop_op_bg);
        int text = activity.getResources().getColor(R.color.crop_op_text);
        // Clicking 16:9 first checks that choosing Square clears the earlier highlight.
        activity.findViewById(R.id.btnCrop16_9).performClick();
        activity.findViewById(R.id.btnCropSquare).performClick();
        for (int[] option : OPTIONS) {
            boolean chosen = option[0] == R.id.btnCropSquare;
            View layout = activity.findViewById(option[0]);
            // The chosen layout has the crop_op_bg background and the others are transparent; the
            // cast fails if a background is not a ColorDrawable.
            assertEquals(chosen ? bg : Color.TRANSPARENT, ((ColorDrawable) layout.getBackground()).getColor());
            assertEquals(chosen ? Color.WHITE : text, ((TextView) activity.findViewById(option[1])).getCurrentTextColor());
        }
    }

    @Test
    public void homeOpensStartAndBackLeaves() {
        activity.findViewById(R.id.back_imag).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.back_main).performClick();
        assertTrue(activity.isFinishing());
    }
}
