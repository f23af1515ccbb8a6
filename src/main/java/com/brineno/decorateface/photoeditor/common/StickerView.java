/*
 * Draws one bitmap through a Matrix that maps bitmap pixels to view coordinates, and edits that
 * matrix from touches: a drag moves it, and the scale handle scales and turns it about the
 * bitmap's centre. The drawn frame, the handles and the hit tests all use getCorners, so what is
 * drawn is what is tested. Centring must wait for a laid-out size, so both setBitmap and
 * onSizeChanged try placeInMiddle. The text, colour, font, align and circle fields are only
 * stored; drawing never reads them.
 */
package com.brineno.decorateface.photoeditor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * An overlay on the photo: a bitmap that can be moved, scaled and turned. It fills its parent, so
 * its coordinates are the parent's. Focusable means selected: a selected overlay shows its frame,
 * a delete handle on the top left corner and a scale handle on the bottom right corner. A text
 * overlay also keeps its text, colour, font, alignment and circle, so it can be edited again.
 */
public class StickerView extends View {

    /**
     * Set on ACTION_DOWN and read on ACTION_MOVE; every other action resets it to TOUCH_NONE.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_SCALE = 2;

    private Bitmap bitmap;
    /**
     * Each gesture adds to this matrix with post calls, so moves, scales and turns build up in the
     * order they happen.
     */
    private final Matrix matrix = new Matrix();
    /**
     * True once the bitmap has been centred; it keeps onSizeChanged from centring again an overlay
     * that has been moved.
     */
    private boolean placed;
    private boolean inEdit;

    private String text = "";
    private String color = "";
    private String font = "";
    private int align = 1;
    private int circle = 0;

    /**
     * Used both to draw the two handles and as the hit distance, so the touch target is exactly
     * the drawn circle.
     */
    private final float handleRadius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int touchMode = TOUCH_NONE;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
        handleRadius = ScreenUtils.dpToPx(context, 12);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 2));
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.rgb(0xe5, 0x39, 0x35));
        scalePaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
    }

    /**
     * A new overlay's bitmap is put in the middle of the view. An overlay being edited again keeps
     * its place, size and turn.
     */
    public void setBitmap(Bitmap bitmap, boolean isNew) {
        this.bitmap = bitmap;
        // An overlay being edited again keeps its matrix, so a new bitmap of another size is drawn
        // from the same top left corner with the same scale and turn.
        if (isNew) {
            // Clearing placed lets placeInMiddle run even though an earlier bitmap was already
            // centred.
            placed = false;
            placeInMiddle();
        }
        invalidate();
    }

    private void placeInMiddle() {
        // Before layout the width is 0, so centring waits for onSizeChanged; placed makes the
        // first success the only one.
        if (!placed && bitmap != null && getWidth() > 0) {
            // This sets the translation rather than adding to it, so any earlier scale or turn is
            // dropped. Example: a 200×100 bitmap in a 720×540 view goes to 260, 220.
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Centres only an overlay not yet placed, so later size changes leave it where it is.
        placeInMiddle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An overlay with no bitmap draws nothing, and onTouchEvent refuses its touches too.
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (isFocusable()) {
            // The corners come through the matrix, so the frame follows a turn and is not an
            // axis-aligned box.
            float[] corners = getCorners();
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            // Draws lines to corners 1, 2 and 3; close() adds the side back to corner 0.
            for (int i = 2; i < 8; i += 2) {
                frame.lineTo(corners[i], corners[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
            // Delete sits on the mapped top left corner and scale on the mapped bottom right, the
            // same points that isOnDeleteButton and isOnScaleButton test.
            canvas.drawCircle(corners[0], corners[1], handleRadius, deletePaint);
            canvas.drawCircle(corners[4], corners[5], handleRadius, scalePaint);
        }
    }

    /**
     * The bitmap's corners in the view, as x, y pairs: top left, top right, bottom right, bottom
     * left.
     */
    private float[] getCorners() {
        // Maps the bitmap's own rectangle; indices 0 and 1 hold top left, 4 and 5 bottom right.
        float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    /**
     * The bounds of the drawn bitmap in the view.
     */
    public Rect getContentRect() {
        // mapRect gives the axis-aligned box around the turned bitmap, so a turned overlay's drag
        // area includes the empty corners of that box. Example: a 100 px square turned 45° gives a
        // box about 141 px wide.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        Rect rect = new Rect();
        // Each edge is rounded to the nearest integer.
        bounds.round(rect);
        return rect;
    }

    public boolean isOnDeleteButton(int x, int y) {
        float[] corners = getCorners();
        // A hit is any point within handleRadius of the corner, edge included.
        return Math.hypot(x - corners[0], y - corners[1]) <= handleRadius;
    }

    public boolean isOnScaleButton(int x, int y) {
        float[] corners = getCorners();
        return Math.hypot(x - corners[4], y - corners[5]) <= handleRadius;
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Redrawing at once shows or hides the frame and handles, since onDraw decides on
        // isFocusable.
        super.setFocusable(focusable);
        invalidate();
    }

    /**
     * On a selected overlay the delete handle removes it and the scale handle scales and turns it
     * about its centre; the bitmap itself drags. Touches that miss all three pass to the views
     * beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit tests use these whole-pixel positions; the moves below use the exact float
        // positions.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on the down means the rest of this gesture never reaches this
                // view.
                if (bitmap == null) {
                    return false;
                }
                // Delete is tested first, so on an overlay small enough for the two handles to
                // overlap, delete wins.
                if (isFocusable() && isOnDeleteButton(x, y)) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                // The handles work only on a selected overlay; an unselected one can still be
                // dragged by its content.
                if (isFocusable() && isOnScaleButton(x, y)) {
                    touchMode = TOUCH_SCALE;
                } else if (getContentRect().contains(x, y)) {
                    touchMode = TOUCH_DRAG;
                } else {
                    // A miss returns false, so the overlays and views underneath get the touch.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_DRAG) {
                    // lastX and lastY hold the previous event's position, so each move adds only
                    // the step made since then.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                } else if (touchMode == TOUCH_SCALE) {
                    float[] corners = getCorners();
                    // The midpoint of the top left and bottom right corners stays the bitmap's
                    // centre under any turn or scale.
                    float centerX = (corners[0] + corners[4]) / 2;
                    float centerY = (corners[1] + corners[5]) / 2;
                    // The scale factor is the ratio of the finger's distances from the centre.
                    // Example: going from 50 px to 75 px away gives 1.5.
                    double before = Math.hypot(lastX - centerX, lastY - centerY);
                    double after = Math.hypot(event.getX() - centerX, event.getY() - centerY);
                    // A previous position exactly on the centre would divide by zero, so that step
                    // skips scaling but still turns.
                    if (before > 0) {
                        matrix.postScale((float) (after / before), (float) (after / before), centerX, centerY);
                    }
                    // The turn is the change in the finger's angle around the centre, in radians.
                    // Example: moving from straight right of the centre to straight below gives
                    // +90°, clockwise on screen because y grows downward. A step that crosses the
                    // left of the centre gives nearly ±360°, which is the same turn.
                    double turn = Math.atan2(event.getY() - centerY, event.getX() - centerX) - Math.atan2(lastY - centerY, lastX - centerX);
                    matrix.postRotate((float) Math.toDegrees(turn), centerX, centerY);
                }
                invalidate();
                break;
            // Up, cancel and every other action end the gesture.
            default:
                touchMode = TOUCH_NONE;
                break;
        }
        // Stored for every event that is handled, the down included, so the first move is measured
        // from where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        // Everything that reaches this line is consumed, including the moves and ups of a gesture
        // that began on the overlay.
        return true;
    }

    public void setEdit(boolean inEdit) {
        this.inEdit = inEdit;
    }

    public boolean isInEdit() {
        return inEdit;
    }

    /**
     * These values are only stored and returned; setting them neither redraws the view nor changes
     * the bitmap.
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getCircle() {
        return circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }
}
