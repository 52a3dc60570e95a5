/*
 * Adds only its own type to MovableBitmapView, so its listener receives TextOverlayView instances.
 * The rendered text comes in through setBitmap.
 */
package com.elvatra.newphotolab.view;

import android.content.Context;

/**
 * Typed text, rendered to a bitmap, drawn over the picture: moved, resized and deleted as a
 * sticker is.
 */
public class TextOverlayView extends MovableBitmapView<TextOverlayView> {

    public interface TextOverlayListener extends OperationListener<TextOverlayView> {
    }

    public TextOverlayView(Context context) {
        super(context);
    }
}
