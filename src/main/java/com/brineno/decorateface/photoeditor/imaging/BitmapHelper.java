/*
 * Resizes bitmaps, and cuts a region of one bitmap to the shape of another.
 */
package com.brineno.decorateface.photoeditor.imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapHelper {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // true turns on filtering, which smooths the scaled pixels.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The part of src under the mask when the mask's top left corner is placed at x, y of src,
     * cut to the mask's opaque shape. It is the mask's size; what lies outside src is clear.
     */
    public static Bitmap cropWithMask(Bitmap src, Bitmap mask, int x, int y) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The mask is drawn first, so its alpha decides where the next draw may show.
        canvas.drawBitmap(mask, 0, 0, null);
        Paint paint = new Paint();
        // SRC_IN keeps src's colour only where the mask below has alpha, weighted by that alpha,
        // so the mask's transparent pixels stay clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Shifting by -x, -y puts point x, y of src at the result's origin. Example: with x 100
        // and y 50, the result starts at src's pixel 100, 50.
        canvas.drawBitmap(src, -x, -y, paint);
        return result;
    }
}
