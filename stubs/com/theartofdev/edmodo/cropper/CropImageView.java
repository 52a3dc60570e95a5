// Stand-in for the image-cropper library's CropImageView (not served by the registries here): a
// small working replacement with the members the app calls. It shows the bitmap, outlines the
// crop window and returns that part of the bitmap. With a fixed ratio the window is the largest
// centred one of that ratio; without one it is the whole image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Extends ImageView and handles no touches, so its crop window cannot be dragged or resized,
 * unlike the library's view, which is a FrameLayout whose crop window the user moves and resizes.
 */
public class CropImageView extends ImageView {
    private final Paint outline = new Paint();
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(4);
        outline.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        invalidate();
    }

    public void setAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        invalidate();
    }

    /** The crop window in bitmap pixels. */
    private Rect cropWindow() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (!fixedAspectRatio) {
            return new Rect(0, 0, w, h);
        }
        int cw = w;
        int ch = (int) ((long) w * aspectRatioY / aspectRatioX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectRatioX / aspectRatioY);
        }
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    public Bitmap getCroppedImage() {
        Rect r = cropWindow();
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF r = new RectF(cropWindow());
            getImageMatrix().mapRect(r);
            r.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(r, outline);
        }
    }
}
