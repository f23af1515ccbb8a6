// Stand-in for the GPU renderer's highlight and shadow filter (GL does not run under
// Robolectric): it keeps the values it is given.
package jp.co.cyberagent.android.gpuimage;

public class f extends GPUImageFilter {

    private float highlights;
    private float shadows;

    public void a(float highlights) {
        this.highlights = highlights;
    }

    public void b(float shadows) {
        this.shadows = shadows;
    }

    public float getHighlights() {
        return highlights;
    }

    public float getShadows() {
        return shadows;
    }
}
