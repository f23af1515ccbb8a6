// Stand-in for the GPU renderer's contrast filter (GL does not run under Robolectric): it keeps
// the value it is given.
package jp.co.cyberagent.android.gpuimage;

public class b_2 extends GPUImageFilter {

    private float contrast;

    public void a(float contrast) {
        this.contrast = contrast;
    }

    public float getContrast() {
        return contrast;
    }
}
