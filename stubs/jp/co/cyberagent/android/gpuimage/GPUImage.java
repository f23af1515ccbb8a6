// Stand-in for the GPU renderer's image holder (GL does not run under Robolectric). It renders
// nothing: the image it gives is the image it holds.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

    Bitmap image;
    GPUImageFilter filter;

    /**
     * The image with the filter applied.
     */
    public Bitmap c() {
        return image;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }
}
