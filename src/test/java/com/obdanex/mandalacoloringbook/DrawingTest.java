/*
 * Drives DrawingActivity under Robolectric as a user would, then checks what was drawn. It opens a
 * picture by number and sends taps, strokes and pinches given in picture pixels. The touch helper
 * converts these to screen coordinates through the activity's start scale and padding. The tests
 * press toolbar buttons and read the bitmap that the done button leaves in Global.doneCacheBitmap.
 * The helpers share the activity, its drawing view and the down time of the current gesture, so
 * every gesture must begin with ACTION_DOWN. Each touch idles the looper and draws a frame, so
 * event handling and drawing alternate as on a device.
 */
package com.obdanex.mandalacoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawingTest extends Host {
    /**
     * The colour the tests expect wherever a fill or stroke is made before any colour is picked.
     * It is compared as an exact ARGB pixel value.
     */
    static final int RED = 0xFFE53935;
    DrawingActivity drawing;
    /**
     * The first child of the dashBoard layout: the view that receives the touches and is drawn by
     * frame.
     */
    View canvas;
    /**
     * The uptime of the latest ACTION_DOWN, reused by every later event of the same gesture so the
     * view sees one continuous gesture.
     */
    long downTime;

    /**
     * Launches the activity with picNum as an extra and draws one frame before any touch arrives.
     */
    void open(int picNum) {
        drawing = launch(DrawingActivity.class, new Intent().putExtra("picNum", picNum));
        canvas = ((ViewGroup) drawing.findViewById(R.id.dashBoard)).getChildAt(0);
        frame();
    }

    /** The screen shows a frame, as a device does after each change; the host draws none itself. */
    void frame() {
        // Draws into a throwaway bitmap the size of the view, so the view must already be laid
        // out: Bitmap.createBitmap throws on a zero width or height.
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    void click(int id) {
        drawing.findViewById(id).performClick();
        idle(10);
    }

    /** A touch with one finger per (x, y) pair, in picture pixels through the start view. */
    void touch(int action, float... xy) {
        if (action == MotionEvent.ACTION_DOWN) {
            idle(1000); // the buttons' animations end first, as a finger comes later
            downTime = SystemClock.uptimeMillis();
        }
        // Maps picture pixels to screen pixels as x * startScale + paddingLeft and y * startScale
        // - paddingTop. For example, with scale 2, paddingLeft 10 and paddingTop 20, the point
        // (100, 100) becomes (210, 180).
        float[] screen = new float[xy.length];
        // Steps in pairs, x at even indexes and y at odd ones, so xy must have even length or
        // screen[i + 1] runs past the end.
        for (int i = 0; i < xy.length; i += 2) {
            screen[i] = xy[i] * drawing.startScale + drawing.paddingLeft;
            screen[i + 1] = xy[i + 1] * drawing.startScale - drawing.paddingTop;
        }
        canvas.dispatchTouchEvent(event(downTime, action, screen));
        // About one display frame passes before the next frame is drawn.
        idle(16);
        frame();
    }

    /**
     * The down idles 1000 ms before it, so buttons settle but the press itself is short.
     */
    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * A horizontal stroke along row y, sent as down, a move to the midpoint, a move to x2 and an
     * up.
     */
    void stroke(float x1, float x2, float y) {
        touch(MotionEvent.ACTION_DOWN, x1, y);
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y);
        touch(MotionEvent.ACTION_MOVE, x2, y);
        touch(MotionEvent.ACTION_UP, x2, y);
    }

    /**
     * Unlike click, this does not idle afterwards.
     */
    void pickColor(int slot) {
        ((LinearLayout) drawing.findViewById(R.id.colorLayout)).getChildAt(slot).performClick();
    }

    /**
     * The value a strip slot is expected to paint with, read from colorValues at the same index as
     * the strip child.
     */
    int slotColor(int slot) {
        return drawing.getResources().getIntArray(R.array.colorValues)[slot];
    }

    /**
     * The returned bitmap is in picture pixels, as every pixel check below uses the coordinates
     * that were tapped.
     */
    Bitmap done() {
        click(R.id.doneBtn);
        return Global.doneCacheBitmap;
    }

    /**
     * Reads the private rotator matrix by reflection and returns only its horizontal scale and
     * vertical translation. This fails with NoSuchFieldException if the field is renamed.
     */
    float[] view() throws Exception {
        java.lang.reflect.Field field = DrawingActivity.class.getDeclaredField("rotator");
        field.setAccessible(true);
        float[] values = new float[9];
        ((Matrix) field.get(drawing)).getValues(values);
        return new float[]{values[Matrix.MSCALE_X], values[Matrix.MTRANS_Y]};
    }

    @Test
    public void fillPaintsTheTouchedRegionUpToItsOutline() {
        // In picture 0, (100, 100) lies in a region whose outline passes through (42, 100), while
        // (190, 190) lies in another region that must stay white.
        open(0);
        tap(100, 100);
        Bitmap picture = done();
        assertEquals(RED, picture.getPixel(100, 100));
        assertEquals(Color.BLACK, picture.getPixel(42, 100));
        assertEquals(Color.WHITE, picture.getPixel(190, 190));
    }

    @Test
    public void fillIgnoresATapOnPureBlack() {
        open(0);
        // (42, 100) is a black outline pixel, so a tap there must change nothing.
        tap(42, 100);
        Bitmap picture = done();
        assertEquals(Color.WHITE, picture.getPixel(100, 100));
        assertEquals(Color.WHITE, picture.getPixel(190, 190));
    }

    @Test
    public void fillOutsideThePictureFillsTheRegionOfTheCorner() {
        open(0);
        // x -40 lies left of the picture. The expected result fills the region that holds the
        // corners (0, 0) and (190, 190), not the centre.
        tap(-40, 100);
        Bitmap picture = done();
        assertEquals(RED, picture.getPixel(190, 190));
        assertEquals(RED, picture.getPixel(0, 0));
        assertEquals(Color.WHITE, picture.getPixel(100, 100));
    }

    @Test
    public void colourStripHasTwentyOneColoursWithIconsByMode() {
        open(0);
        LinearLayout strip = drawing.findViewById(R.id.colorLayout);
        // The strip's first icon shows the bucket in fill mode and the brush once stroke mode is
        // chosen.
        assertEquals(21, strip.getChildCount());
        ImageView first = (ImageView) strip.getChildAt(0);
        assertEquals(R.drawable.bucket_1, shadowOf(first.getDrawable()).getCreatedFromResId());
        pickColor(5);
        tap(100, 100);
        click(R.id.stroke);
        assertEquals(R.drawable.brush_1, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(slotColor(5), done().getPixel(100, 100));
    }

    @Test
    public void brushDrawsStrokesOfTheChosenSize() {
        open(29);
        click(R.id.stroke);
        assertEquals(View.VISIBLE, drawing.findViewById(R.id.brushSizeLayout).getVisibility());
        int[] radios = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5};
        // The sizes are the expected stroke thicknesses in picture pixels. The rows are spaced so
        // neighbouring strokes never touch: 80 + 35/2 = 97.5 stays above 145 - 70/2 = 110, and 50
        // + 7.5 = 57.5 stays above 80 - 17.5 = 62.5.
        int[] sizes = {3, 7, 15, 35, 70};
        int[] rows = {15, 30, 50, 80, 145};
        assertWhollyOnScreen(drawing.findViewById(R.id.close_brush_size));
        for (int i = 0; i < 5; i++) {
            assertWhollyOnScreen(drawing.findViewById(radios[i]));
            click(radios[i]);
            stroke(70, 130, rows[i]);
        }
        Bitmap picture = done();
        for (int i = 0; i < 5; i++) {
            // Walks up and down column 100 from the stroke's row while pixels stay RED, measuring
            // the stroke's height.
            int top = rows[i], bottom = rows[i];
            while (picture.getPixel(100, top - 1) == RED) {
                top--;
            }
            while (picture.getPixel(100, bottom + 1) == RED) {
                bottom++;
            }
            // The delta of 1 allows one pixel of rounding. For example, size 15 on row 50 passes
            // with a red run from 43 to 57.
            assertEquals("size " + sizes[i], sizes[i], bottom - top + 1, 1);
        }
    }

    @Test
    public void eraserPaintsWhiteAndAColourReturnsToTheBrush() {
        open(0);
        tap(100, 100);
        click(R.id.erase);
        // The eraser stroke on row 80 must turn part of the red fill white, while row 100 keeps
        // the fill.
        stroke(60, 140, 80);
        pickColor(9);
        // Picking a colour while erasing must switch back to the brush.
        assertEquals(DrawingActivity.ModeEnum.Stroke, drawing.mode);
        stroke(60, 140, 120);
        Bitmap picture = done();
        assertEquals(Color.WHITE, picture.getPixel(100, 80));
        assertEquals(RED, picture.getPixel(100, 100));
        assertEquals(slotColor(9), picture.getPixel(100, 120));
    }

    @Test
    public void undoStepsBackWithItsToasts() {
        open(0);
        tap(100, 100);
        tap(190, 190);
        click(R.id.undo);
        // Two fills, then two undos. The toast counts down the steps left, and both regions return
        // to white.
        assertEquals("1 undo steps left", ShadowToast.getTextOfLatestToast());
        click(R.id.undo);
        assertEquals("No more undo steps left", ShadowToast.getTextOfLatestToast());
        Bitmap picture = done();
        assertEquals(Color.WHITE, picture.getPixel(100, 100));
        assertEquals(Color.WHITE, picture.getPixel(190, 190));
    }

    @Test
    public void clearRestoresThePictureAndCanBeUndone() {
        open(0);
        tap(100, 100);
        // Sequence: fill the centre, clear, fill the corner. The first undo removes the corner
        // fill and the second undoes the clear, so the centre is red again.
        click(R.id.clear);
        tap(190, 190);
        click(R.id.undo);
        click(R.id.undo);
        assertEquals(RED, done().getPixel(100, 100));

        open(0);
        tap(100, 100);
        click(R.id.clear);
        // Without an undo, the clear leaves the centre white.
        assertEquals(Color.WHITE, done().getPixel(100, 100));
    }

    @Test
    public void pipetteTakesTheColourUnderTheFinger() {
        open(0);
        pickColor(5);
        // The centre is filled with slot 5, then the selection moves to slot 0, so only the
        // pipette can bring slot 5 back.
        tap(100, 100);
        pickColor(0);
        click(R.id.pipette);
        tap(100, 100);
        ImageView preview = drawing.findViewById(R.id.pipettePreview);
        assertWhollyOnScreen(preview);
        View footer = drawing.findViewById(R.id.footer); // the preview as shown, under whatever is drawn over it
        // The footer is drawn into a bitmap so the check sees the preview's centre pixel as it
        // appears on screen, not the image view's own drawable.
        Bitmap tinted = Bitmap.createBitmap(footer.getWidth(), footer.getHeight(), Bitmap.Config.ARGB_8888);
        footer.draw(new Canvas(tinted));
        assertEquals(slotColor(5), tinted.getPixel((preview.getLeft() + preview.getRight()) / 2,
                (preview.getTop() + preview.getBottom()) / 2));
        click(R.id.fill);
        tap(190, 190);
        // After the pipette, fill mode must paint with the colour that was taken.
        assertEquals(slotColor(5), done().getPixel(190, 190));
    }

    GradientView[] openPicker() {
        click(R.id.colorPickerBtn);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Returns the dialog's top and bottom gradient sliders, in that order.
        return new GradientView[]{picker.findViewById(R.id.top), picker.findViewById(R.id.bottom)};
    }

    static void slide(GradientView slider, float fraction) {
        long now = SystemClock.uptimeMillis();
        // Sends only an ACTION_DOWN at fraction of the slider's width, 5 px from its top, with no
        // up.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fraction * slider.getWidth(), 5, 0));
    }

    @Test
    public void colourPickerOkStoresTheColourAndCancelKeepsIt() {
        // Each of the three rounds relaunches the activity. Cancel must leave the fill RED, and Ok
        // must store SelectedColor and paint with it.
        open(0);
        GradientView[] sliders = openPicker();
        slide(sliders[0], 1 / 3f);
        ShadowDialog.getLatestDialog().findViewById(R.id.Cancel).performClick();
        tap(100, 100);
        assertEquals(RED, done().getPixel(100, 100));

        open(0);
        sliders = openPicker();
        slide(sliders[0], 1 / 3f);
        ShadowDialog.getLatestDialog().findViewById(R.id.Ok).performClick();
        assertEquals(0xFF00FF00, drawing.getSharedPreferences(drawing.getString(R.string.shared_prefs), 0).getInt("SelectedColor", 0));
        tap(100, 100);
        assertEquals(0xFF00FF00, done().getPixel(100, 100));

        open(0);
        sliders = openPicker();
        // The bottom slider at its left end is expected to give 0xFF010101.
        slide(sliders[1], 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.Ok).performClick();
        tap(100, 100);
        assertEquals(0xFF010101, done().getPixel(100, 100));
    }

    @Test
    public void zoomPinchesPansAndALongPressRestoresTheStartView() throws Exception {
        open(0);
        float[] start = view();
        click(R.id.zoom);
        touch(MotionEvent.ACTION_DOWN, 10, 100);
        // The pointer index 1 is shifted into the action, so the event reports a second finger
        // going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, 190, 100);
        // The spread takes the values 10, 50 and 90, so the fingers move from 180 to 380 picture
        // pixels apart and the scale must grow by more than 1.3 times.
        for (int spread = 10; spread <= 90; spread += 40) {
            touch(MotionEvent.ACTION_MOVE, -spread, 100, 200 + spread, 100);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -90, 100, 290, 100);
        touch(MotionEvent.ACTION_UP, -90, 100);
        float[] zoomed = view();
        assertTrue(zoomed[0] > start[0] * 1.3f);

        // A one-finger drag of 10 pixels must move the vertical translation by more than 1.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 110);
        touch(MotionEvent.ACTION_UP, 100, 110);
        assertNotEquals(zoomed[1], view()[1], 1);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The finger is held for 1000 ms after the down's own 1000 ms idle. This long press must
        // restore the start scale and translation.
        idle(1000);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(start[0], view()[0], 0.001);
        assertEquals(start[1], view()[1], 0.001);
    }

    @Test
    public void twoFingersOrADragInFillModeZoomUntilRelease() {
        open(0);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // In fill mode, a second finger must switch to zoom, and the mode must return to fill when
        // both fingers are lifted.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 120, 120);
        assertEquals(DrawingActivity.ModeEnum.Zoom, drawing.mode);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 120, 120);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(DrawingActivity.ModeEnum.Fill, drawing.mode);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A 30-pixel drag with one finger in fill mode also zooms instead of filling, so the
        // centre stays white.
        touch(MotionEvent.ACTION_MOVE, 100, 130);
        assertEquals(DrawingActivity.ModeEnum.Zoom, drawing.mode);
        touch(MotionEvent.ACTION_UP, 100, 130);
        assertEquals(DrawingActivity.ModeEnum.Fill, drawing.mode);
        assertEquals(Color.WHITE, done().getPixel(100, 100));
    }

    @Test
    public void doneHandsThePictureWithItsOverlayToDoneActivity() {
        open(3);
        tap(100, 100);
        done();
        Intent next = nextStarted();
        assertEquals(DoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("drawing", next.getStringExtra("activity"));
        assertEquals(3, Global.doneSelectedPic);
        // doneBitmap is checked at a corner pixel and at the filled point.
        assertEquals(0xFF3C3C3C, Global.doneBitmap.getPixel(0, 0));
        assertEquals(RED, Global.doneBitmap.getPixel(100, 100));
    }

    @Test
    public void leavingAsksFirst() {
        open(0);
        // The home button and the back key both ask before leaving: cancel keeps the activity, and
        // ok finishes it and starts Home.
        click(R.id.home);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        assertFalse(drawing.isFinishing());
        drawing.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertTrue(drawing.isFinishing());
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }
}
