// Stand-in for the GPU renderer's sharpness filter (GL does not run under Robolectric): it keeps
// the value it is given.
package jp.co.cyberagent.android.gpuimage;

public class i extends GPUImageFilter {

    private float sharpness;

    public void a(float sharpness) {
        this.sharpness = sharpness;
    }

    public float getSharpness() {
        return sharpness;
    }
}
