// Stand-in for the GPU renderer's image holder (GL does not run under Robolectric). It renders
// nothing: the image it gives is the image it holds.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

    Bitmap image;

    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
