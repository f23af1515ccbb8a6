// Stand-in for the GPU renderer's white balance (temperature) filter (GL does not run under Robolectric).
package jp.co.cyberagent.android.gpuimage;

public class l extends ValueFilter {
}
