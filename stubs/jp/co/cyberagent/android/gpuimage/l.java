// Stand-in for the GPU renderer's temperature filter (GL does not run under Robolectric): it keeps
// the value it is given.
package jp.co.cyberagent.android.gpuimage;

public class l extends GPUImageFilter {

    private float temperature;

    public void a(float temperature) {
        this.temperature = temperature;
    }

    public float getTemperature() {
        return temperature;
    }
}
