/*
 * Gives the sticker grid ShapeImageAdapter's cells unchanged, so getItem yields the chosen
 * sticker's drawable id.
 */
package com.elvatra.newphotolab.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The sticker grid's cells: the same cells as ShapeImageAdapter.
 */
public class StickerAdapter extends ShapeImageAdapter {
    public StickerAdapter(Context context, ArrayList<Integer> stickerIds) {
        super(context, stickerIds);
    }
}
