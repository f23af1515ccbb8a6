// Stand-in for the GPU renderer's lookup filter (GL does not run under Robolectric): it keeps the
// lookup image it is given.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class g extends GPUImageFilter {

    private Bitmap lookup;

    public void a(Bitmap lookup) {
        this.lookup = lookup;
    }

    public Bitmap getLookup() {
        return lookup;
    }
}
