/*
 * Lists font files from the app's assets as cells that each show the sample "Abc" in that font.
 * getItem returns the file name, so the caller learns which asset was chosen.
 */
package com.elvatra.newphotolab.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One cell per font file in assets, showing a sample in that font.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fontFileNames;

    public FontAdapter(Context context, String[] fontFileNames) {
        this.context = context;
        this.fontFileNames = fontFileNames;
    }

    @Override
    public int getCount() {
        return fontFileNames.length;
    }

    @Override
    public Object getItem(int position) {
        return fontFileNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // A new TextView is set up once. A reused one keeps its size, padding and sample text, and
        // only its typeface is replaced below.
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            textView.setPadding(8, 16, 8, 16);
            textView.setText("Abc");
        }
        // The font is loaded from assets on every call, for new and reused cells alike.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontFileNames[position]));
        return textView;
    }
}
