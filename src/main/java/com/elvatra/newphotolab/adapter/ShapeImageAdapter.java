/*
 * Turns a list of drawable ids into square thumbnail cells for lists and grids.
 * OverlayImageAdapter and StickerAdapter add nothing to it. getItem returns the drawable id
 * itself, so a caller gets the resource of the chosen cell.
 */
package com.elvatra.newphotolab.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One thumbnail cell per drawable id. The overlay list and the sticker grid show the same cells.
 */
public class ShapeImageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> imageIds;

    public ShapeImageAdapter(Context context, ArrayList<Integer> imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object getItem(int position) {
        return imageIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 64 dp in pixels, for example 128 px at density 2. AbsListView params are used
            // because the cell sits directly in a list or grid.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(4, 4, 4, 4);
        }
        // A reused cell keeps its size, scale type and padding; only the drawable changes per
        // position.
        imageView.setImageResource(imageIds.get(position));
        return imageView;
    }
}
