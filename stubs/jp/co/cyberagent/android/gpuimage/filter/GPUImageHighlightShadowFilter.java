// Stand-in for the GPU renderer's highlight and shadow filter (GL does not run under
// Robolectric): it keeps both values it is given.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

    /**
     * The real default highlights are 1, not 0.
     */
    private float highlights;
    private float shadows;

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }
}
