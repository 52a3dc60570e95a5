/*
 * Holds the image editor's filters. Each public method builds a 4x5 colour matrix and sets it as
 * the ImageView's colour filter, which changes how the view draws but not the bitmap it holds.
 * Each call replaces the previous filter, so filters never stack, and applyOriginal removes it.
 */
package com.elvatra.newphotolab.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's 22 filters, each a colour matrix set as the view's colour filter.
 */
public class EffectFilters {

    /**
     * The matrix is 20 floats, row by row for red, green, blue and alpha. Each row has four
     * channel weights followed by an offset added on the 0 to 255 scale.
     */
    private static void apply(ImageView view, float[] matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /** Scales red, green and blue and adds offset to each. */
    private static float[] scale(float red, float green, float blue, float offset) {
        // Example: scale(1.2, 1, 0.8, 0) turns pixel (100, 100, 100) into (120, 100, 80). Results
        // above 255 or below 0 are clamped, and the alpha row passes alpha through.
        return new float[]{red, 0, 0, 0, offset, 0, green, 0, 0, offset, 0, 0, blue, 0, offset, 0, 0, 0, 1, 0};
    }

    private static float[] saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // setSaturation keeps luminance: 0 gives grey, 1 leaves colours as they are and values
        // above 1 strengthen them.
        matrix.setSaturation(saturation);
        return matrix.getArray();
    }

    public static void applyOriginal(ImageView view) {
        view.clearColorFilter();
    }

    /** Grey. */
    public static void applyEffect1(ImageView view) {
        apply(view, saturation(0));
    }

    /** Sepia. */
    public static void applyEffect2(ImageView view) {
        apply(view, new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
    }

    /** Negative. */
    public static void applyEffect3(ImageView view) {
        // Each channel becomes 255 minus itself, so 200 turns into 55.
        apply(view, new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
    }

    /** Warm. */
    public static void applyEffect4(ImageView view) {
        apply(view, scale(1.2f, 1.0f, 0.8f, 0));
    }

    /** Cool. */
    public static void applyEffect5(ImageView view) {
        apply(view, scale(0.8f, 1.0f, 1.2f, 0));
    }

    /** Vivid: doubled saturation. */
    public static void applyEffect6(ImageView view) {
        apply(view, saturation(2));
    }

    /** Contrast. */
    public static void applyEffect7(ImageView view) {
        // Example: 100 becomes 1.5*100-64 = 86 and 200 becomes 236, so values spread away from the
        // middle.
        apply(view, scale(1.5f, 1.5f, 1.5f, -64));
    }

    /** Fade: less contrast, lifted shadows. */
    public static void applyEffect8(ImageView view) {
        // Example: 0 becomes 60 and 255 becomes about 238, so blacks lift and whites dim.
        apply(view, scale(0.7f, 0.7f, 0.7f, 60));
    }

    /** Red tint. */
    public static void applyEffect9(ImageView view) {
        apply(view, scale(1.4f, 0.7f, 0.7f, 0));
    }

    /** Green tint. */
    public static void applyEffect10(ImageView view) {
        apply(view, scale(0.7f, 1.4f, 0.7f, 0));
    }

    /** Blue tint. */
    public static void applyEffect11(ImageView view) {
        apply(view, scale(0.7f, 0.7f, 1.4f, 0));
    }

    /** Muted: half saturation. */
    public static void applyEffect12(ImageView view) {
        apply(view, saturation(0.5f));
    }

    /** Bright. */
    public static void applyEffect13(ImageView view) {
        // Adds 50 to every channel, so anything from 205 up clamps to 255.
        apply(view, scale(1, 1, 1, 50));
    }

    /** Dark. */
    public static void applyEffect14(ImageView view) {
        apply(view, scale(0.6f, 0.6f, 0.6f, 0));
    }

    /** Purple tint. */
    public static void applyEffect15(ImageView view) {
        apply(view, scale(1.2f, 0.7f, 1.3f, 0));
    }

    /** Yellow tint. */
    public static void applyEffect16(ImageView view) {
        apply(view, scale(1.2f, 1.2f, 0.6f, 0));
    }

    /** Cyan tint. */
    public static void applyEffect17(ImageView view) {
        apply(view, scale(0.6f, 1.2f, 1.2f, 0));
    }

    /** Channels swapped: red from blue, green from red, blue from green. */
    public static void applyEffect18(ImageView view) {
        // Each row has its single 1 in another channel's column, so pure red (255, 0, 0) comes out
        // as (0, 255, 0).
        apply(view, new float[]{0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0});
    }

    /** Grey negative. */
    public static void applyEffect19(ImageView view) {
        // Each channel becomes 255 minus the weighted grey 0.3R+0.59G+0.11B, so white goes to 0
        // and black to 255.
        apply(view, new float[]{-0.3f, -0.59f, -0.11f, 0, 255, -0.3f, -0.59f, -0.11f, 0, 255,
                -0.3f, -0.59f, -0.11f, 0, 255, 0, 0, 0, 1, 0});
    }

    /** High-contrast grey. */
    public static void applyEffect20(ImageView view) {
        // Each row's weights add up to 1.5 before 64 is subtracted, so mid-grey 128 stays 128
        // while darker and lighter greys move apart.
        apply(view, new float[]{0.45f, 0.885f, 0.165f, 0, -64, 0.45f, 0.885f, 0.165f, 0, -64,
                0.45f, 0.885f, 0.165f, 0, -64, 0, 0, 0, 1, 0});
    }

    /** Vintage: faded sepia. */
    public static void applyEffect21(ImageView view) {
        // The 40 offset lifts black to (40, 40, 40). Weights adding to about 1.08, 0.96 and 0.75
        // per row warm the mid-tones.
        apply(view, new float[]{0.31f, 0.62f, 0.15f, 0, 40, 0.28f, 0.55f, 0.13f, 0, 40,
                0.22f, 0.43f, 0.1f, 0, 40, 0, 0, 0, 1, 0});
    }

    /** Polaroid. */
    public static void applyEffect22(ImageView view) {
        apply(view, new float[]{1.438f, -0.062f, -0.062f, 0, -8, -0.122f, 1.378f, -0.122f, 0, 13,
                -0.016f, -0.016f, 1.483f, 0, -5, 0, 0, 0, 1, 0});
    }
}
