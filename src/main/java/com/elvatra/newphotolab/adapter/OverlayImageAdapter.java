/*
 * Gives the overlay list ShapeImageAdapter's thumbnails unchanged: one fixed-size cell per
 * drawable id, and getItem returns that id.
 */
package com.elvatra.newphotolab.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The overlay list's thumbnails: the same cells as ShapeImageAdapter.
 */
public class OverlayImageAdapter extends ShapeImageAdapter {
    public OverlayImageAdapter(Context context, ArrayList<Integer> imageIds) {
        super(context, imageIds);
    }
}
