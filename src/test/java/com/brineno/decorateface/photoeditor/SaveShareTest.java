/*
 * Drives the editor's save path and the share screen under Robolectric. Saving needs
 * WRITE_EXTERNAL_STORAGE, asked for with request code 102, sometimes after a rationale dialog. The
 * write runs as an AsyncTask, and while it runs the loader menu item replaces the save item. On
 * success a JPEG appears under Pictures/DecorateFace and BrineNo_SaveNShareActivity starts with
 * that file's path as its data. The share screen then hands the file on through a chooser as a
 * readable content Uri.
 */
package com.brineno.decorateface.photoeditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveShareTest extends EditorTestCase {

    /**
     * The one permission the tests request, grant, and set the rationale flag for.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Marks external storage as mounted before the path is built, so the editor sees usable
     * storage. It creates nothing, so list() on the result stays null until a save makes the
     * folder.
     */
    private File savedFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new File(Environment.getExternalStorageDirectory(), "Pictures/DecorateFace");
    }

    @Test
    public void saveWaitsForThePermissionThenWritesTheJpegAndOpensTheShareScreen() {
        File folder = savedFolder();
        // Builds an edit to save: a sticker, then the text "Hi" in colour item 2. TextOverlayTest
        // shows that item is #e60012. The first menu_crop is the text panel's done.
        tapItem(R.id.rvselect, 0);
        click(R.id.ictext);
        ((EditText) view(R.id.edtext)).setText("Hi");
        click(R.id.ivchangecolor);
        tapItem(R.id.rvtext, 2);
        menu(R.id.menu_crop);
        // Captured before saving so the sticker can be found in the JPEG at the same coordinates.
        Rect sticker = overlays().get(0).getContentRect();

        // With the panel closed, the same item now saves. Permission isn't granted yet, so it only
        // asks and writes nothing.
        menu(R.id.menu_crop);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        assertEquals(102, request.requestCode);
        assertNull(folder.list());

        // Set before the result arrives, so the save task queued by onRequestPermissionsResult is
        // held here. The test can then check the in-progress menu before running the write.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Granted in the shadow app as well, so a permission check made during the write also
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(102, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Menu menu = ((Toolbar) view(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_loader).isVisible());
        assertFalse(menu.findItem(R.id.menu_crop).isVisible());
        // Runs the held write. The idle after it delivers the finish step that brings the save
        // item back.
        background.get(0).run();
        idle();
        assertTrue(menu.findItem(R.id.menu_crop).isVisible());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name is twenty-one digits, eight then thirteen, followed by .jpg.
        assertTrue(saved[0].getName().matches("\\d{8}\\d{13}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // 720 by 540 matches the frame the overlay rects are measured in. That lets the sticker
        // rect index the JPEG's pixels directly.
        assertEquals(720, jpeg.getWidth());
        assertEquals(540, jpeg.getHeight());
        // Twenty pixels in from the sticker's left edge at its mid height is expected to be dark,
        // which shows the sticker was drawn into the file.
        int onSticker = jpeg.getPixel(sticker.left + 20, sticker.centerY());
        assertTrue(Color.red(onSticker) < 20 && Color.blue(onSticker) < 20);
        // Counts strongly red, low-green pixels along row 270. #e60012 is 230, 0, 18, so the red
        // text is expected to cross that row.
        int red = 0;
        for (int x = 0; x < 720; x++) {
            int pixel = jpeg.getPixel(x, 270);
            if (Color.red(pixel) > 180 && Color.green(pixel) < 60) {
                red++;
            }
        }
        assertTrue(red > 5);

        // The share screen receives the file path that was just written.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrineNo_SaveNShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getData().getPath());
    }

    @Test
    public void theRationaleComesFirstWhenTheSystemAsksForIt() {
        // With the rationale flag set, save must show the dialog and hold the request until the
        // positive button is pressed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        menu(R.id.menu_crop);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_write_storage_rationale),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aFailedWriteSavesNothingAndSaysSo() throws Exception {
        File folder = savedFolder();
        // Makes Pictures, then puts a plain file where the DecorateFace folder should be, so the
        // folder can't be created and the write fails.
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        // Granted up front, so the save goes straight to writing without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        menu(R.id.menu_crop);
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theShareScreenShowsThePhotoAndSendsItAsAReadableUri() throws Exception {
        File photo = new File(savedFolder(), "shared.jpg");
        photo.getParentFile().mkdirs();
        // The test photo is moved to the file name the share screen will load.
        photo(200, 100).renameTo(photo);
        BrineNo_SaveNShareActivity screen = Robolectric.buildActivity(BrineNo_SaveNShareActivity.class,
                new Intent().setData(Uri.parse(photo.getPath()))).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.ivsaved)).getDrawable());

        screen.findViewById(R.id.btshare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is a content Uri with the read grant set on the send intent. Its stat size
        // matching the file's length shows it resolves to that same file.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(photo.length(), screen.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
    }

    @Test
    public void homeAndBackLeaveTheEditor() throws Exception {
        // Home in the editor toolbar finishes the activity. Back on an opened photo does the same.
        menu(android.R.id.home);
        assertTrue(activity.isFinishing());
        open(photo(200, 100));
        back();
        assertTrue(activity.isFinishing());
    }
}
