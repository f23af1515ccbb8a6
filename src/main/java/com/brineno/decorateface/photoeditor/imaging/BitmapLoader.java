/*
 * Every loader makes two passes over its source. A bounds-only decode fills outWidth and
 * outHeight, sampleSize picks a power-of-two divisor from them, and a second decode produces the
 * reduced bitmap. maxSize must hold two entries, width first and height second.
 */
package com.brineno.decorateface.photoeditor.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps at a reduced size where the source is large: halved as long as both sides stay
 * at least maxSize ({width, height}). Each returns null when the source can't be decoded.
 */
public class BitmapLoader {

    public static Bitmap loadAssetBitmap(Context context, int[] maxSize, String assetPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds no pixels are allocated; the pass only fills the size
            // fields.
            options.inJustDecodeBounds = true;
            // The asset is opened again for the second pass, because this pass uses up its stream.
            decodeAsset(context, assetPath, options);
            options.inSampleSize = sampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            return decodeAsset(context, assetPath, options);
        } catch (IOException e) {
            // A missing or unreadable asset ends here with null; an asset that opens but cannot be
            // decoded gets null from decodeStream instead.
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadFileBitmap(Context context, int[] maxSize, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the bounds pass finds no image, the sizes are not positive, so the second decode is
        // skipped.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadResourceBitmap(Context context, int[] maxSize, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This loader has no check like loadFileBitmap's: for a positive maxSize, a failed bounds
        // pass leaves sampleSize at 1, and the second decode returns null.
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    private static Bitmap decodeAsset(Context context, String assetPath, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed in finally, so the stream is released even when decoding throws.
            in.close();
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int[] maxSize) {
        int sampleSize = 1;
        // Doubles for as long as one more halving keeps both sides at least maxSize; integer
        // division rounds each side down. Example: 2000×1500 against 720×720 halves to 1000×750,
        // which fits, so the size becomes 2; halving again gives 500×375, which does not, so the
        // result is 2.
        while (options.outWidth / (sampleSize * 2) >= maxSize[0] && options.outHeight / (sampleSize * 2) >= maxSize[1]) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
