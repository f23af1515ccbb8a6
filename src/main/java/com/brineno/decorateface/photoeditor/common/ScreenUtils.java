/*
 * Reads the display metrics of the context's resources, in pixels.
 */
package com.brineno.decorateface.photoeditor.common;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Example: at density 2.0, 12 dp gives 24 px; the result is rounded to the nearest pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
