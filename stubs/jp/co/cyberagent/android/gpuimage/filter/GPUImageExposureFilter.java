// Stand-in for the GPU renderer's exposure filter (GL does not run under Robolectric): it keeps the
// value it is given.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageExposureFilter extends GPUImageFilter {

    private float exposure;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getExposure() {
        return exposure;
    }
}
