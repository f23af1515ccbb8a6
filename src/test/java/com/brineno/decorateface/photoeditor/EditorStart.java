/*
 * Starts the editor the way the system would, on a file Uri, and saves a PNG of what is drawn.
 * start runs the activity through its lifecycle with setup, drains the main looper so posted work
 * finishes, then draws the decor view into a bitmap. PHONE is shared with EditorTestCase, so tests
 * and screenshots use one screen configuration.
 */
package com.brineno.decorateface.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The editor's start, not part of the test run: opens BrineNo_ImageEditActivity on the photo
 * given as -Dphoto=PATH, as the system would, on a phone-sized screen, and writes a PNG of the
 * whole screen to target/editor-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = EditorStart.PHONE)
public class EditorStart {

    /**
     * Robolectric qualifiers for a 360×640 dp screen at xhdpi, which is 720×1280 px.
     */
    static final String PHONE = "w360dp-h640dp-xhdpi";

    @Test
    public void start() throws Exception {
        // Without -Dphoto, photo.jpg in the working directory is used.
        File photo = new File(System.getProperty("photo", "photo.jpg")).getAbsoluteFile();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo));
        BrineNo_ImageEditActivity activity = Robolectric.buildActivity(BrineNo_ImageEditActivity.class, intent).setup().get();
        // Drains work the editor posted during setup, so the screen is drawn in its settled state.
        shadowOf(getMainLooper()).idle();
        File screen = new File("target/editor-screen.png").getAbsoluteFile();
        writeScreen(activity.getWindow().getDecorView(), screen);
        System.out.println("Editor screen: " + screen);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void writeScreen(View root, File file) throws Exception {
        // The bitmap takes the laid-out decor view's size, so this must run after setup and idle.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
