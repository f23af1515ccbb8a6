// Stand-in for the GPU renderer's exposure filter (GL does not run under Robolectric).
package jp.co.cyberagent.android.gpuimage;

public class e extends ValueFilter {
}
