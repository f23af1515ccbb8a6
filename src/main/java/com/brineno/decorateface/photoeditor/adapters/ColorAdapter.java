/*
 * Gives ItemAdapter fixed-size square swatches. createItemView builds a bare view 40 dp square
 * with 6 dp margins, and bindItem paints its whole background with the item's colour.
 */
package com.brineno.decorateface.photoeditor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brineno.decorateface.photoeditor.common.ScreenUtils;

/**
 * Shows each colour ("#rrggbb") as a swatch.
 */
public class ColorAdapter extends ItemAdapter {

    public ColorAdapter(String[] colors, Context context) {
        super(colors, context);
    }

    @Override
    protected View createItemView() {
        View view = new View(context);
        int size = ScreenUtils.dpToPx(context, 40);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = ScreenUtils.dpToPx(context, 6);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    protected void bindItem(View view, String item) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so every
        // item must be a valid colour string.
        view.setBackgroundColor(Color.parseColor(item));
    }
}
