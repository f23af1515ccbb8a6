// Stand-in for the GPU renderer's filters that take one value (GL does not run under
// Robolectric): it keeps the value it is given.
package jp.co.cyberagent.android.gpuimage;

public class ValueFilter extends GPUImageFilter {

    private float value;

    public void a(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
