/*
 * Checks blur mode on the stripe photo. Blur mode shows a blurred preview in ivblur; each down
 * touch on it replaces the last sharp spot with one at the touch; done makes the preview the
 * rendered photo; back leaves the rendered photo as it was. rendered and preview read the two
 * bitmaps being compared.
 */
package com.brineno.decorateface.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BlurStampTest extends EditorTestCase {

    private Bitmap rendered() {
        return ((GPUImageView) view(R.id.gpuview)).getGPUImage().getBitmapWithFilterApplied();
    }

    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) view(R.id.ivblur)).getDrawable()).getBitmap();
    }

    /**
     * Sharp stripes go from black to white within 8 px; blurred ones are grey.
     */
    private static boolean sharpAt(Bitmap bitmap, int x, int y) {
        int min = 255;
        int max = 0;
        // Reads 8 pixels in a row from x; with 4 px stripes, that span always crosses a
        // black–white edge.
        for (int i = 0; i < 8; i++) {
            int red = Color.red(bitmap.getPixel(x + i, y));
            min = Math.min(min, red);
            max = Math.max(max, red);
        }
        // Sharp only when red swings by more than 200, close to the full 0–255 range.
        return max - min > 200;
    }

    private void stamp(float x, float y) {
        // The down goes straight to ivblur, in its own coordinates, not through the activity.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view(R.id.ivblur).dispatchTouchEvent(event);
        idle();
    }

    @Test
    public void aTouchStampsASharpSpotInTheBlurredPhotoAndDoneKeepsIt() throws Exception {
        // Reopens the editor on a 720×540 photo, on which the points 200, 200 and 500, 400 both
        // lie.
        open(photo(720, 540));
        Bitmap photo = rendered();
        click(R.id.icblur);
        assertEquals("Blur", title());
        assertEquals(View.VISIBLE, view(R.id.rlblur).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ivblur).getVisibility());
        assertFalse(view(R.id.icadjust).isClickable());

        stamp(200, 200);
        assertTrue(sharpAt(preview(), 200, 200));
        // Before the second stamp, the far point is still blurred.
        assertFalse(sharpAt(preview(), 500, 400));
        stamp(500, 400);
        assertTrue(sharpAt(preview(), 500, 400));
        // The new stamp takes the place of the old one rather than adding a second spot.
        assertFalse(sharpAt(preview(), 200, 200));
        // The photo taken before blur mode stays sharp, so stamping never writes into it.
        assertTrue(sharpAt(photo, 200, 200));

        menu(R.id.menu_crop);
        assertEquals(View.GONE, view(R.id.rlblur).getVisibility());
        assertTrue(view(R.id.icadjust).isClickable());
        // After done, the renderer hands back the very preview bitmap object.
        assertSame(preview(), rendered());
    }

    @Test
    public void backDropsTheStamp() {
        // This test uses the 2000×1500 photo that openEditor loads.
        Bitmap photo = rendered();
        click(R.id.icblur);
        stamp(200, 200);
        back();
        assertEquals(View.GONE, view(R.id.rlblur).getVisibility());
        assertEquals("Edit photo", title());
        // Back leaves the renderer on the same bitmap object it held before blur mode.
        assertSame(photo, rendered());
    }
}
