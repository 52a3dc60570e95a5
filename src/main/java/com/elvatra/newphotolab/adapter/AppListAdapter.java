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
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        final ImageView icon = new ImageView(context);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setText(names.get(position));
        cell.addView(name);
        final String url = imageUrls.get(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    icon.post(new Runnable() {
                        @Override
                        public void run() {
                            icon.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return cell;
    }
}
