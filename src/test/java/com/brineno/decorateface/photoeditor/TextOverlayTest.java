/*
 * Covers the text panel and the text overlays it creates. Opening the panel shows the "Add text"
 * title and disables the sticker buttons. The preview then follows the typed text, font, colour,
 * alignment and circle styling. Done, the menu_crop item, closes the panel and adds an overlay
 * tagged "text" that keeps those choices. Empty text, home and back add nothing, and a double tap
 * reopens a text overlay for editing but only selects an image sticker.
 */
package com.brineno.decorateface.photoeditor;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brineno.decorateface.photoeditor.common.StickerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TextOverlayTest extends EditorTestCase {

    /**
     * Opens the panel, types, and presses done in one step.
     */
    private void addText(String text) {
        click(R.id.ictext);
        ((EditText) view(R.id.edtext)).setText(text);
        menu(R.id.menu_crop);
    }

    @Test
    public void thePanelStylesThePreviewAndDoneAddsIt() throws Exception {
        click(R.id.ictext);
        assertEquals("Add text", title());
        assertEquals(View.VISIBLE, view(R.id.rltext).getVisibility());
        // Sticker category buttons are disabled while the panel is open and enabled again after
        // done.
        assertFalse(view(R.id.icglasses).isClickable());
        TextView preview = view(R.id.afltext);
        assertEquals(Color.WHITE, preview.getCurrentTextColor());

        ((EditText) view(R.id.edtext)).setText("Hello");
        assertEquals("Hello", preview.getText().toString());
        click(R.id.ivchangefont);
        assertEquals(2, ((RecyclerView) view(R.id.rvtext)).getAdapter().getItemCount());
        // Font item 0 becomes fonts/Roboto-Light.ttf on the overlay.
        tapItem(R.id.rvtext, 0);
        click(R.id.ivchangecolor);
        assertEquals(20, ((RecyclerView) view(R.id.rvtext)).getAdapter().getItemCount());
        // Colour item 2 is #e60012, both on the preview and as the overlay's colour string.
        tapItem(R.id.rvtext, 2);
        assertEquals(Color.parseColor("#e60012"), preview.getCurrentTextColor());
        // One press gives left gravity, which the overlay stores as align 2.
        click(R.id.ivalign);
        assertEquals(Gravity.LEFT, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The circle option draws a white shadow on the preview and is stored as circle 1.
        click(R.id.ivcircle);
        assertEquals(Color.WHITE, preview.getShadowColor());
        assertTrue(preview.getShadowRadius() > 0);

        menu(R.id.menu_crop);
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());
        assertTrue(view(R.id.icglasses).isClickable());
        StickerView overlay = overlays().get(0);
        assertEquals("text", overlay.getTag());
        assertEquals("Hello", overlay.getText());
        assertEquals("#e60012", overlay.getColor());
        assertEquals("fonts/Roboto-Light.ttf", overlay.getFont());
        assertEquals(2, overlay.getAlign());
        assertEquals(1, overlay.getCircle());
        // The overlay's content width is taken from the laid-out preview's width.
        assertEquals(preview.getWidth(), overlay.getContentRect().width());
    }

    @Test
    public void emptyTextHomeAndBackAddNothing() throws Exception {
        // Done with empty text adds no overlay, as the count at the end confirms.
        addText("");
        click(R.id.ictext);
        ((EditText) view(R.id.edtext)).setText("Hello");
        // Home closes the open panel without adding the typed text.
        menu(android.R.id.home);
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());
        click(R.id.ictext);
        ((EditText) view(R.id.edtext)).setText("Hello");
        // Back also only closes the panel and restores the editor title, rather than leaving the
        // activity as it does in SaveShareTest.
        back();
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());
        assertEquals("Edit photo", title());
        assertEquals(0, overlays().size());
    }

    @Test
    public void aDoubleTapReopensATextOverlayAndDoneUpdatesIt() throws Exception {
        addText("Hello");
        StickerView overlay = overlays().get(0);
        // The first tap selects the overlay. The down and up that follow at the same spot make the
        // double tap.
        tap(360, 270);
        touch(MotionEvent.ACTION_DOWN, 360, 270);
        touch(MotionEvent.ACTION_UP, 360, 270);
        assertEquals("Edit text", title());
        assertEquals("Hello", ((EditText) view(R.id.edtext)).getText().toString());
        assertTrue(overlay.isInEdit());

        ((EditText) view(R.id.edtext)).setText("Bye");
        // Done edits the same overlay object in place: the count stays 1 and its edit flag clears.
        menu(R.id.menu_crop);
        assertEquals(1, overlays().size());
        assertEquals("Bye", overlay.getText());
        assertFalse(overlay.isInEdit());
    }

    @Test
    public void aDoubleTapOnAnImageStickerOnlySelectsIt() throws Exception {
        tapItem(R.id.rvselect, 0);
        // The same tap sequence on an image sticker leaves the text panel closed and the sticker
        // selected.
        tap(360, 270);
        touch(MotionEvent.ACTION_DOWN, 360, 270);
        touch(MotionEvent.ACTION_UP, 360, 270);
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());
        assertTrue(overlays().get(0).isFocusable());
    }
}
