// Stand-in for the GPU renderer's white balance (temperature) filter (GL does not run under
// Robolectric): it keeps the value it is given.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    /**
     * The real default temperature is 5000, not 0.
     */
    private float temperature;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getTemperature() {
        return temperature;
    }
}
