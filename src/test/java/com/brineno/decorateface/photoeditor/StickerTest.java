/*
 * Checks how image stickers are added and handled on the editor canvas. Each category button sets
 * the title and loads a two-item list, and tapping an item adds an overlay tagged with an asset
 * path under that category's folder. A new sticker is 360 wide and centred at (360, 270). Touches
 * then select the topmost sticker under the finger, move it, scale it from its bottom-right
 * corner, delete it from its top-left corner, or clear the selection on empty space.
 */
package com.brineno.decorateface.photoeditor;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.brineno.decorateface.photoeditor.common.StickerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StickerTest extends EditorTestCase {

    @Test
    public void eachCategoryListsItsThumbnailsAndAddsTheFullImage() throws Exception {
        // Parallel arrays: index i pairs a button with the title and asset folder expected for it.
        int[] buttons = {R.id.icglasses, R.id.ichair, R.id.ichat, R.id.iccrown, R.id.icsticker};
        String[] titles = {"Glasses", "Hair", "Hats", "Crowns", "Stickers"};
        String[] folders = {"glasses", "hairs", "hats", "crowns", "stickers"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(titles[i], title());
            assertEquals(2, ((RecyclerView) view(R.id.rvselect)).getAdapter().getItemCount());
            tapItem(R.id.rvselect, 1);
            // Overlays accumulate across categories, so after the i-th category there are i + 1.
            assertEquals(i + 1, overlays().size());
            // The tag is passed as the failure message so a wrong path is shown.
            assertTrue((String) overlays().get(i).getTag(), ((String) overlays().get(i).getTag()).startsWith(folders[i] + "/thumb_"));
        }
        // Every third counted tap is the ad's turn: ten taps from a count of 1
        assertEquals(2, BrineNoUtils.AdCounter.count);
    }

    @Test
    public void addsTheStickerAtHalfTheScreenWidthInTheMiddle() throws Exception {
        tapItem(R.id.rvselect, 0);
        Rect content = overlays().get(0).getContentRect();
        // 360 is half of the 720-pixel frame. The centre (360, 270) is the middle of 720 by 540.
        assertEquals(360, content.width());
        assertEquals(135, content.height());
        assertEquals(360, content.centerX());
        assertEquals(270, content.centerY());

        // While the text panel is open, a tap in the sticker list adds nothing.
        click(R.id.ictext);
        tapItem(R.id.rvselect, 0);
        assertEquals(1, overlays().size());
    }

    @Test
    public void selectsDragsScalesAndDeletesAnOverlay() throws Exception {
        tapItem(R.id.rvselect, 0);
        tapItem(R.id.rvselect, 1);
        StickerView first = overlays().get(0);
        StickerView second = overlays().get(1);

        // Both stickers sit at the centre, so the later one, drawn on top, takes the tap. Focus is
        // exclusive: the other loses it.
        tap(360, 270);
        assertTrue(second.isFocusable());
        assertFalse(first.isFocusable());

        // Only the selected sticker moves, by the full 200 of the drag.
        drag(360, 270, 360, 470);
        assertEquals(470, second.getContentRect().centerY());
        assertEquals(270, first.getContentRect().centerY());

        // At y = 250 only the first sticker is still under the finger. Selecting it moves it to
        // the end of the list, on top.
        tap(360, 250);
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        assertSame(first, overlays().get(1));

        Rect before = first.getContentRect();
        // The corner starts about (180, 67) from the centre and ends about (270, 100), 1.5 times
        // as far. So the sticker scales by 1.5 about a fixed centre: 360 wide becomes about 540.
        drag(before.right, before.bottom, before.right + 90, before.bottom + 33);
        Rect after = first.getContentRect();
        assertEquals(before.centerX(), after.centerX());
        assertEquals(before.width() * 3 / 2, after.width(), 2);

        // A press and release on the selected sticker's top-left corner deletes it.
        touch(MotionEvent.ACTION_DOWN, after.left, after.top);
        touch(MotionEvent.ACTION_UP, after.left, after.top);
        assertEquals(1, overlays().size());
        assertSame(second, overlays().get(0));

        // A tap on empty canvas leaves no sticker selected.
        tap(20, 20);
        assertFalse(second.isFocusable());
    }
}
