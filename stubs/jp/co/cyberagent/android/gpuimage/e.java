// Stand-in for the GPU renderer's exposure filter (GL does not run under Robolectric): it keeps
// the value it is given.
package jp.co.cyberagent.android.gpuimage;

public class e extends GPUImageFilter {

    private float exposure;

    public void a(float exposure) {
        this.exposure = exposure;
    }

    public float getExposure() {
        return exposure;
    }
}
