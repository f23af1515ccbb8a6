/*
 * Holds shared constants and turns a view's place into window coordinates, the space in which the
 * activity receives touches. Subtracting getViewX and getViewY from a touch's window position
 * gives the touch's position inside the view.
 */
package com.brineno.decorateface.photoeditor.common;

import android.view.View;

public class EditorUtils {

    /**
     * An asset path, in the same form as FontAdapter's items.
     */
    public static final String DEFAULT_FONT = "fonts/Roboto-Regular.ttf";
    /**
     * The folder under Pictures that saved photos go to.
     */
    public static final String FOLDER_NAME = "DecorateFace";

    /**
     * The view's left edge in its window, the space of the activity's touch events.
     */
    public static int getViewX(View view) {
        int[] location = new int[2];
        // Fills location with x at index 0 and y at index 1.
        view.getLocationInWindow(location);
        return location[0];
    }

    /**
     * The view's top edge in its window, the space of the activity's touch events.
     */
    public static int getViewY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
