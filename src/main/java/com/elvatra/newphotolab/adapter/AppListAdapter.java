/*
 * Supplies one grid cell per app from three parallel lists: names give the count and label,
 * imageUrls the icon to download and links what getItem returns. Each cell is a vertical
 * LinearLayout, built once and then reused. getView starts a background thread for each new icon
 * URL and posts the decoded bitmap back to the view only while the cell still waits for that URL.
 */
package com.elvatra.newphotolab.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * A grid cell per app: its icon, loaded from its URL off the UI thread, over its name.
 */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Indexed in step with names and imageUrls, so a tapped cell's position gives its link through
     * getItem.
     */
    private final ArrayList<String> links;
    private final ArrayList<String> imageUrls;
    private final ArrayList<String> names;

    public AppListAdapter(Context context, ArrayList<String> links, ArrayList<String> imageUrls, ArrayList<String> names) {
        this.context = context;
        this.links = links;
        this.imageUrls = imageUrls;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count comes from names alone, so links and imageUrls need at least as many entries
        // or the position lookups throw.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // 48 dp in pixels, for example 96 px at density 2.
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
        }
        ((TextView) cell.getChildAt(1)).setText(names.get(position));
        final ImageView icon = (ImageView) cell.getChildAt(0);
        final String url = imageUrls.get(position);
        // The grid asks for a cell more than once: a cell that holds this icon already keeps it,
        // and a recycled cell shows only the icon it was last asked for.
        if (url.equals(icon.getTag())) {
            return cell;
        }
        // The tag records which URL the cell now wants; the posted result checks it, so a late
        // download for an earlier position never lands in a reused cell.
        icon.setTag(url);
        // Clears the icon of the position this cell showed before, so it is not shown while the
        // new one loads.
        icon.setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // post runs the update on the view's thread, where the ImageView may be
                    // changed.
                    icon.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(icon.getTag())) {
                                icon.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed download leaves the icon empty while the tag stays set, so asking
                    // for that cell again returns early and does not start another download.
                    e.printStackTrace();
                }
            }
        }).start();
        return cell;
    }
}
