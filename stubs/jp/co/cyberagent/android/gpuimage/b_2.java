// Stand-in for the GPU renderer's contrast filter (GL does not run under Robolectric).
package jp.co.cyberagent.android.gpuimage;

public class b_2 extends ValueFilter {
}
