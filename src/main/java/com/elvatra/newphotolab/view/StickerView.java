/*
 * Uses MovableBitmapView for stickers: a drawable resource is decoded to a bitmap and handed to
 * setBitmap. StickerListener gives the listener type for sticker views.
 */
package com.elvatra.newphotolab.view;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * A sticker drawn over the picture: a drawable that a finger moves, resizes and deletes.
 */
public class StickerView extends MovableBitmapView<StickerView> {

    public interface StickerListener extends OperationListener<StickerView> {
    }

    public StickerView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }
}
