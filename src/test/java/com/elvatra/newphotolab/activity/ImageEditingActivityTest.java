/*
 * Tests the editor, which shows the static MainActivity.selectedBitmap in a frame layout. Frames,
 * filters, brightness, flip, overlays, stickers and text are changed through their bottom buttons
 * and dialogs. Most checks render views to bitmaps and compare pixels. Gestures are fed as real
 * MotionEvents to the frame layout, so touch routing between the photo and the sticker and text
 * views on top of it is exercised. Every helper that reads views depends on the main looper having
 * been idled after layout.
 */
package com.elvatra.newphotolab.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elvatra.newphotolab.R;
import com.elvatra.newphotolab.view.StickerView;
import com.elvatra.newphotolab.view.TextOverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageEditingActivityTest {
    private ImageEditingActivity activity;
    private FrameLayout frame;
    private ImageView photo;

    @Before
    public void setUp() {
        // A gradient with red rising along x, green along y and blue from (x + y) % 256; for
        // example, pixel (1199, 799) is rgb(255, 255, 206). Every pixel differs, so each filter
        // visibly changes the image.
        int[] pixels = new int[1200 * 800];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 1200, y = i / 1200;
            pixels[i] = Color.rgb(x * 255 / 1199, y * 255 / 799, (x + y) % 256);
        }
        MainActivity.selectedBitmap = Bitmap.createBitmap(pixels, 1200, 800, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        idle();
        frame = activity.findViewById(R.id.frm_Main);
        photo = activity.findViewById(R.id.org_Img);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Renders the view at its current size, so the view must already be laid out with a non-zero
     * size.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Compares pixels with the decoded resource; the view's drawable must be a BitmapDrawable or
     * the cast fails.
     */
    private static boolean shows(ImageView view, int resId) {
        Bitmap expected = BitmapFactory.decodeResource(view.getResources(), resId);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }

    /**
     * Total of the red, green and blue channels over all pixels, used to compare how bright two
     * images are.
     */
    private static long sum(Bitmap bitmap) {
        long sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                sum += Color.red(c) + Color.green(c) + Color.blue(c);
            }
        }
        return sum;
    }

    /**
     * Takes x, y pairs, one per pointer, and gives them pointer ids 0 to n−1; the action passed in
     * must suit that number of pointers.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Down on the first point, a move to each next one, up on the last. */
    private static boolean drag(View view, float... xy) {
        boolean consumed = view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
        return consumed;
    }

    /**
     * Taps through real touch events rather than performItemClick, so the list's own click
     * handling runs; scrollX turns the child's content x into a view x.
     */
    private static void tapChild(AdapterView<?> list, int position) {
        View child = list.getChildAt(position);
        drag(list, child.getLeft() + child.getWidth() / 2f - list.getScrollX(), child.getHeight() / 2f);
    }

    /**
     * True when the rendered sticker has the red edit mark at that point.
     */
    private boolean editing(StickerView sticker, float x, float y) {
        return draw(sticker).getPixel((int) x, (int) y) == Color.RED;
    }

    @Test
    public void framePickShowsChosenFrame() {
        AdapterView<?> frames = activity.findViewById(R.id.hl_Frm);
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(50, frames.getAdapter().getCount());
        // All 50 frames are laid out as children at once.
        assertEquals(50, frames.getChildCount());
        ImageView frameView = activity.findViewById(R.id.Img_Frm);
        assertTrue(shows(frameView, R.drawable.customshape1));
        tapChild(frames, 2);
        assertTrue(shows(frameView, R.drawable.customshape3));
    }

    @Test
    public void filterChangesPhotoAndOriginalRestoresIt() {
        click(R.id.ll_filter);
        Bitmap original = draw(photo);
        click(R.id.ef7);
        assertFalse(draw(photo).sameAs(original));
        click(R.id.ef_original);
        assertTrue(draw(photo).sameAs(original));

        // Thumbnails ef_original and ef1 to ef22 are compared pairwise, 23 × 22 / 2 = 253 pairs,
        // and no two may render the same.
        Bitmap[] results = new Bitmap[23];
        results[0] = draw(activity.findViewById(R.id.ef_original));
        for (int i = 1; i <= 22; i++) {
            int id = activity.getResources().getIdentifier("ef" + i, "id", activity.getPackageName());
            results[i] = draw(activity.findViewById(id));
        }
        for (int i = 0; i < 23; i++) {
            for (int j = i + 1; j < 23; j++) {
                assertFalse("ef" + i + " = ef" + j, results[i].sameAs(results[j]));
            }
        }
    }

    @Test
    public void brightnessDarkensKeepsAndLightens() {
        click(R.id.ll_brightness);
        SeekBar seek = activity.findViewById(R.id.seek_brightness);
        assertEquals(View.VISIBLE, seek.getVisibility());
        Bitmap original = draw(photo);
        // Progress 0 darkens, 155 must give back the exact original pixels, and 255 lightens.
        seek.setProgress(0);
        assertTrue(sum(draw(photo)) < sum(original));
        seek.setProgress(155);
        assertTrue(draw(photo).sameAs(original));
        seek.setProgress(255);
        assertTrue(sum(draw(photo)) > sum(original));
    }

    @Test
    public void flipMirrorsAndRestores() {
        click(R.id.ll_Flip);
        // Each flip adds 180 degrees; the second gives 360, not 0.
        assertEquals(180f, photo.getRotationY(), 0);
        click(R.id.ll_Flip);
        assertEquals(360f, photo.getRotationY(), 0);
    }

    @Test
    public void overlayShownWithChosenOpacity() {
        click(R.id.ll_overlay);
        AdapterView<?> overlays = activity.findViewById(R.id.hl_Frm1);
        assertEquals(29, overlays.getChildCount());
        ImageView overlay = activity.findViewById(R.id.Imag_overlay);
        tapChild(overlays, 1);
        assertTrue(shows(overlay, R.drawable.imagesmall2));
        ((SeekBar) activity.findViewById(R.id.over_seek)).setProgress(128);
        assertEquals(0.5f, overlay.getAlpha(), 0.01f);
    }

    @Test
    public void dragMovesAndPinchZoomsPhoto() {
        // A one-finger move from (100, 100) to (130, 120) shifts the photo by (30, 20).
        drag(frame, 100, 100, 130, 120);
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        assertEquals(20f, photo.getTranslationY(), 0.01f);

        frame.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger is pointer index 1, encoded in the action bits; the fingers start 50
        // px apart.
        frame.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100));
        // The fingers move to 100 px apart, twice the starting distance, so the scale becomes 2.
        frame.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 80, 100, 180, 100));
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);
    }

    @Test
    public void stickerAddedSwitchedDeletedAndMoved() {
        click(R.id.ll_sticker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridStickerList);
        assertEquals(30, grid.getAdapter().getCount());
        int children = frame.getChildCount();
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(children + 1, frame.getChildCount());
        StickerView first = (StickerView) frame.getChildAt(children);
        // The top-left corner of a 96-pixel square centred in the sticker view, where the edit
        // mark is expected.
        float left = (first.getWidth() - 96) / 2f, top = (first.getHeight() - 96) / 2f;
        assertTrue(editing(first, left, top));

        click(R.id.ll_sticker);
        grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridStickerList);
        // Adding a second sticker moves edit mode to it, so the first loses its mark.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        StickerView second = (StickerView) frame.getChildAt(children + 1);
        assertFalse(editing(first, left, top));
        assertTrue(editing(second, left, top));
        Bitmap s5 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.s5);
        // cropToContent trims transparent borders, so the first sticker's drawing is compared with
        // the s5 image without padding.
        assertTrue(activity.cropToContent(draw(first)).sameAs(activity.cropToContent(s5)));

        // A tap on the edit mark of the sticker being edited removes it, here the second, so the
        // first is again the last child.
        assertTrue(drag(frame, left, top));
        assertEquals(children + 1, frame.getChildCount());
        assertEquals(first, frame.getChildAt(children));

        // Dragging from the first sticker's centre moves it by (20, −10), and its edit mark moves
        // with it.
        drag(frame, left + 48, top + 48, left + 68, top + 38);
        assertTrue(editing(first, left + 20, top - 10));
    }

    @Test
    public void textAddedTrimmedInColourAndEmptyRefused() {
        click(R.id.ll_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edittext);
        input.setText("Hello");
        GridView fonts = dialog.findViewById(R.id.gvfontlist);
        // A null view is enough, since only the position picks the font and the colour.
        fonts.performItemClick(null, 2, 2);
        assertNotEquals(Typeface.DEFAULT, input.getTypeface());
        GridView colours = dialog.findViewById(R.id.gvcolorlist);
        colours.performItemClick(null, 6, 6);
        int green = Color.rgb(0, 255, 0);
        assertEquals(green, input.getCurrentTextColor());

        ImageView gravity = dialog.findViewById(R.id.iv_gravity);
        assertTrue(shows(gravity, R.drawable.aligncenter));
        int[] icons = {R.drawable.alignright, R.drawable.alignleft, R.drawable.aligncenter};
        int[] gravities = {Gravity.RIGHT, Gravity.LEFT, Gravity.CENTER_HORIZONTAL};
        // Each click cycles the alignment from centre to right, to left and back to centre; the
        // icon and the input's horizontal gravity change together.
        for (int i = 0; i < 3; i++) {
            gravity.performClick();
            assertTrue(shows(gravity, icons[i]));
            assertEquals(gravities[i], input.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }

        View preview = dialog.findViewById(R.id.txtEnteredText);
        int children = frame.getChildCount();
        dialog.findViewById(R.id.iv_done).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(children + 1, frame.getChildCount());
        assertTrue(frame.getChildAt(children) instanceof TextOverlayView);
        Bitmap text = ImageEditingActivity.textBitmap;
        int w = text.getWidth(), h = text.getHeight();
        // The bitmap is trimmed: smaller than the preview, with drawn pixels touching all four
        // edges, and every fully opaque pixel in the chosen green.
        assertTrue(w < preview.getWidth() && h < preview.getHeight());
        boolean top = false, bottom = false, left = false, right = false, coloured = false;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = text.getPixel(x, y);
                if (Color.alpha(c) > 0) {
                    top |= y == 0;
                    bottom |= y == h - 1;
                    left |= x == 0;
                    right |= x == w - 1;
                }
                if (Color.alpha(c) == 255) {
                    assertEquals(green, c);
                    coloured = true;
                }
            }
        }
        assertTrue(top && bottom && left && right && coloured);

        click(R.id.ll_text);
        // A new dialog opens with empty input, so Done is refused with a toast, the dialog stays
        // open and nothing is added.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_done).performClick();
        idle();
        assertEquals("text empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(children + 1, frame.getChildCount());
    }

    @Test
    public void touchOutsideStickerReachesPhoto() {
        click(R.id.ll_sticker);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridStickerList);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        idle();
        draw(frame);
        // The drag starts at (10, 10), away from the centred sticker, so it reaches the photo and
        // moves it by (30, 20).
        drag(frame, 10, 10, 40, 30);
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        assertEquals(20f, photo.getTranslationY(), 0.01f);
    }

    @Test
    public void cropToContentOfTransparentBitmapIsNull() {
        assertNull(activity.cropToContent(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
    }
}
