/*
 * Shows asset images in square ImageViews that all share one side length: 72 dp by default, or a
 * size given by a subclass. Each item's bitmap is decoded no smaller than needed to fill that
 * square.
 */
package com.brineno.decorateface.photoeditor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brineno.decorateface.photoeditor.common.ScreenUtils;
import com.brineno.decorateface.photoeditor.imaging.BitmapLoader;

/**
 * Shows each asset image (a thumbnail path) in a square.
 */
public class StickerAdapter extends ItemAdapter {

    private final int itemSize;

    public StickerAdapter(String[] assetPaths, Context context) {
        // 72 dp becomes 144 px at density 2.
        this(assetPaths, context, ScreenUtils.dpToPx(context, 72));
    }

    StickerAdapter(String[] assetPaths, Context context, int itemSize) {
        super(assetPaths, context);
        this.itemSize = itemSize;
    }

    @Override
    protected View createItemView() {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        // Example: a 144 px square gets 12 px of padding on each side, leaving 120 px for the
        // image.
        int padding = itemSize / 12;
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * The bitmap is decoded again from assets on every bind, with the item side as the floor for
     * BitmapLoader's halving.
     */
    @Override
    protected void bindItem(View view, String item) {
        ((ImageView) view).setImageBitmap(BitmapLoader.loadAssetBitmap(context, new int[]{itemSize, itemSize}, item));
    }
}
