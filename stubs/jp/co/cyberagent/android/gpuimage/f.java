// Stand-in for the GPU renderer's highlight and shadow filter (GL does not run under
// Robolectric): a(float) takes the highlight and b(float) the shadow, and it keeps both.
package jp.co.cyberagent.android.gpuimage;

public class f extends ValueFilter {

    private float shadows;

    public void b(float shadows) {
        this.shadows = shadows;
    }

    public float getShadows() {
        return shadows;
    }
}
