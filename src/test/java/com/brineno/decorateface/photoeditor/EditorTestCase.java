/*
 * Base for the editor tests. Before each test it runs AsyncTasks inline, resets the shared ad
 * counter and opens the editor on a 2000×1500 stripe photo. Every helper ends with idle, which
 * drains the main looper, so an action's posted work has run before the next assertion. Touches go
 * through the activity, with positions given relative to the photo area; slider, menu and list
 * taps call the widgets directly.
 */
package com.brineno.decorateface.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.brineno.decorateface.photoeditor.common.StickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editor as the start does, on a photo of black and white stripes 4 px wide, and
 * works it as a person would: taps, touches, the slider and the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = EditorStart.PHONE)
public abstract class EditorTestCase {

    /**
     * Photos are written to a temporary folder that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected BrineNo_ImageEditActivity activity;

    @Before
    public void openEditor() throws Exception {
        // Any AsyncTask the editor starts does its background work at once on the calling thread,
        // so it has finished by the time the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The counter is static and lives on across tests in one process; resetting it starts
        // every test from the same tap count.
        BrineNoUtils.AdCounter.count = 1;
        activity = open(photo(2000, 1500));
    }

    protected File photo(int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // i % width is the column, and dividing by 4 and taking the parity gives 4 px stripes.
            // Example: columns 0–3 are black, 4–7 white, 8–11 black.
            pixels[i] = i % width / 4 % 2 == 0 ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    protected BrineNo_ImageEditActivity open(File photo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo));
        // setup takes the activity through to resumed and visible, so its views are laid out.
        activity = Robolectric.buildActivity(BrineNo_ImageEditActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Taps the toolbar's item, or its navigation button for android.R.id.home.
     */
    protected void menu(int id) {
        Toolbar toolbar = view(R.id.toolbar);
        if (id == android.R.id.home) {
            // Clicks every ImageButton child of the toolbar, which is taken to be the navigation
            // button.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
        } else {
            // Runs the item's action as a tap on that item would.
            toolbar.getMenu().performIdentifierAction(id, 0);
        }
        idle();
    }

    protected void back() {
        // The key goes straight to the activity's onKeyDown, so the editor's handling there
        // decides what back does.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected void tapItem(int listId, int position) {
        RecyclerView list = view(listId);
        // Only a bound position has a holder; an unbound one gives null and this call throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Sends a touch to the activity at x, y of the photo area.
     */
    protected void touch(int action, float x, float y) {
        int[] photo = new int[2];
        // The photo area's window offset turns photo coordinates into the window coordinates that
        // Activity.dispatchTouchEvent expects. Example: with the area at 0, 168, a touch at 100,
        // 50 is sent as 100, 218.
        view(R.id.rlphoto).getLocationInWindow(photo);
        MotionEvent event = MotionEvent.obtain(0, 0, action, photo[0] + x, photo[1] + y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * A tap that no earlier tap can pair with into a double tap: the editor times those by the
     * wall clock.
     */
    protected void tap(float x, float y) throws InterruptedException {
        // Only this real-time sleep keeps taps apart, so 310 ms must be longer than the editor's
        // double-tap window.
        Thread.sleep(310);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    protected void drag(float fromX, float fromY, float toX, float toY) throws InterruptedException {
        // Sleeps for the same reason as tap, so this down is not taken as the second half of a
        // double tap.
        Thread.sleep(310);
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // Two moves, halfway and then the end, so the gesture has a middle step. Example: dragging
        // from 100, 100 to 300, 200 passes 200, 150.
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Moves the slider to the position and lifts the finger.
     */
    protected void slide(int position) {
        SeekBar slider = view(R.id.sbslider);
        // setProgress reports the change with fromUser false; onStopTrackingTouch is then called
        // on the registered listener, as lifting the finger would.
        slider.setProgress(position);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();
    }

    protected List<StickerView> overlays() {
        ViewGroup photoLayout = view(R.id.rlphoto);
        List<StickerView> overlays = new ArrayList<>();
        // Only StickerView children count, in child order; every other child of the photo area is
        // skipped.
        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            if (photoLayout.getChildAt(i) instanceof StickerView) {
                overlays.add((StickerView) photoLayout.getChildAt(i));
            }
        }
        return overlays;
    }

    protected String title() {
        // Reads the toolbar's own title TextView, not Toolbar.getTitle.
        return ((android.widget.TextView) view(R.id.toolbar_title)).getText().toString();
    }
}
