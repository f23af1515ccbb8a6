// Stand-in for the GPU renderer's sharpen filter (GL does not run under Robolectric).
package jp.co.cyberagent.android.gpuimage;

public class i extends ValueFilter {
}
