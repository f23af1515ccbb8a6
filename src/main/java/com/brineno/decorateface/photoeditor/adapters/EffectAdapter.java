/*
 * Reuses StickerAdapter's square image items and passes the list height as the side, in place of
 * the default 72 dp.
 */
package com.brineno.decorateface.photoeditor.adapters;

import android.content.Context;

/**
 * Shows each effect thumbnail in a square as high as the list.
 */
public class EffectAdapter extends StickerAdapter {

    public EffectAdapter(String[] assetPaths, Context context, int height) {
        super(assetPaths, context, height);
    }
}
