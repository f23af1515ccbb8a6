// Stand-in for the GPU renderer's contrast filter (GL does not run under Robolectric): it keeps the
// value it is given.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageContrastFilter extends GPUImageFilter {

    /**
     * The real default is 1.2, not 0.
     */
    private float contrast;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getContrast() {
        return contrast;
    }
}
