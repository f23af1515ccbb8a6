// Stand-in for the GPU renderer's base filter (a GL renderer: GL does not run under Robolectric).
// It renders nothing.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {
}
