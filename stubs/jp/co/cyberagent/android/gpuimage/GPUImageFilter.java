// Stand-in for the GPU renderer's base filter (a GL renderer: GL does not run under Robolectric,
// and no served package holds the shrunk names that the editor calls). It renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
