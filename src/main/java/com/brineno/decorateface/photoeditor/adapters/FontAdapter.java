/*
 * Lists font assets for picking. Each item is a white 20 sp text view whose typeface is loaded
 * from the item's asset path and whose text is the file name.
 */
package com.brineno.decorateface.photoeditor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brineno.decorateface.photoeditor.common.ScreenUtils;

/**
 * Shows each font's name in its own face.
 */
public class FontAdapter extends ItemAdapter {

    public FontAdapter(String[] fontPaths, Context context) {
        super(fontPaths, context);
    }

    @Override
    protected View createItemView() {
        TextView view = new TextView(context);
        // Each item is as wide as its name and fills the list's height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        int padding = ScreenUtils.dpToPx(context, 12);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        return view;
    }

    @Override
    protected void bindItem(View view, String item) {
        TextView text = (TextView) view;
        // A new Typeface is created from assets on every bind, including each rebind of a recycled
        // view.
        text.setTypeface(Typeface.createFromAsset(context.getAssets(), item));
        // Example: "fonts/Roboto-Regular.ttf" shows as "Roboto-Regular". A path with no dot gives
        // an end index of -1, and substring throws.
        text.setText(item.substring(item.lastIndexOf('/') + 1, item.lastIndexOf('.')));
    }
}
