/*
 * Checks helpers directly, without an activity: QueueLinearFloodFiller on a small and a large
 * bitmap, MoveGestureDetector's focus deltas, a linked pair of GradientView sliders, and
 * Utils.loadBitmap's downsampling. Touch events come from Host.event, with down time 0.
 */
package com.obdanex.mandalacoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RulesTest extends Host {

    @Test
    public void floodFillKeepsToTheFourConnectedRegionOfTheTargetColour() {
        // This is a 5 by 5 white image with a black wall in column 2, black pixels at (0, 0) and
        // (1, 1), and a blue pixel at (3, 0).
        Bitmap image = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int i = 0; i < 5; i++) {
            image.setPixel(2, i, Color.BLACK); // a wall
        }
        image.setPixel(1, 1, Color.BLACK);
        image.setPixel(0, 0, Color.BLACK);
        image.setPixel(3, 0, Color.BLUE);
        new QueueLinearFloodFiller(image, Color.WHITE, Color.RED).floodFill(0, 4);
        // The neighbours of (1, 0) are (0, 0), (1, 1) and the wall at (2, 0), all black, so the
        // pixel stays white.
        assertEquals(Color.WHITE, image.getPixel(1, 0)); // touches the region only diagonally
        assertEquals(Color.RED, image.getPixel(0, 1));
        assertEquals(Color.BLACK, image.getPixel(1, 1));
        assertEquals(Color.WHITE, image.getPixel(4, 4)); // beyond the wall
        assertEquals(Color.BLUE, image.getPixel(3, 0));

        // The start pixel is black, not the target white, so nothing changes.
        new QueueLinearFloodFiller(image, Color.WHITE, Color.GREEN).floodFill(2, 2); // not the target
        assertEquals(Color.WHITE, image.getPixel(4, 4));
        // Filling red with red must finish and leave the pixel red.
        new QueueLinearFloodFiller(image, Color.RED, Color.RED).floodFill(0, 4); // already that colour
        assertEquals(Color.RED, image.getPixel(0, 4));
    }

    @Test
    public void floodFillCoversAMillionPixelsWithoutRecursion() {
        // Every pixel but one per row is the target colour, so the fill must reach both corners
        // from the centre.
        Bitmap image = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int y = 0; y < 999; y++) { // a serpentine wall makes one long winding region
            image.setPixel(y % 2 == 0 ? 1 : 998, y, Color.BLACK);
        }
        new QueueLinearFloodFiller(image, Color.WHITE, Color.RED).floodFill(500, 500);
        assertEquals(Color.RED, image.getPixel(0, 0));
        assertEquals(Color.RED, image.getPixel(999, 999));
    }

    @Test
    public void moveDetectorFollowsTheFocusOfTheFingers() {
        List<String> moves = new ArrayList<>();
        MoveGestureDetector detector = new MoveGestureDetector(app, new MoveGestureDetector.SimpleOnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector d) {
                moves.add(d.getFocusDelta().x + "," + d.getFocusDelta().y);
                return true;
            }
        });
        assertFalse(detector.isInProgress());
        // The detector is in progress from the first down until the last up.
        detector.onTouchEvent(event(0, MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(detector.isInProgress());
        // The single finger moves from (10, 10) to (15, 30), giving a delta of 5,20.
        detector.onTouchEvent(event(0, MotionEvent.ACTION_MOVE, 15, 30));
        // The second finger sets the focus to the midpoint (25, 30) without reporting a move.
        detector.onTouchEvent(event(0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 15, 30, 35, 30));
        detector.onTouchEvent(event(0, MotionEvent.ACTION_MOVE, 15, 30, 55, 40)); // focus 25,30 to 35,35
        detector.onTouchEvent(event(0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 15, 30, 55, 40));
        // After the second finger lifts, the focus restarts at the remaining finger, so only the
        // 3-pixel step from 15 to 18 is reported, not a jump from (35, 35).
        detector.onTouchEvent(event(0, MotionEvent.ACTION_MOVE, 18, 30)); // focus back on the one finger
        assertTrue(detector.isInProgress());
        detector.onTouchEvent(event(0, MotionEvent.ACTION_UP, 18, 30));
        assertFalse(detector.isInProgress());
        assertEquals(List.of("5.0,20.0", "10.0,5.0", "3.0,0.0"), moves);
    }

    @Test
    public void gradientSlidersPickAHueAndItsShades() {
        GradientView top = new GradientView(app, null);
        GradientView bottom = new GradientView(app, null);
        // The top slider is 360 px wide and the bottom one 100 px, so a top x of 120 is the hue
        // the comment below calls green.
        top.layout(0, 0, 360, 40);
        bottom.layout(0, 0, 100, 40);
        List<Integer> reported = new ArrayList<>();
        top.setOnColorChangedListener((view, color) -> reported.add(-1));
        bottom.setOnColorChangedListener((view, color) -> reported.add(color));
        bottom.setColor(Color.BLUE);
        top.setBrightnessGradientView(bottom);
        top.setColor(Color.BLUE);
        // Setting colours and linking the sliders report nothing.
        assertTrue(reported.isEmpty());

        top.onTouchEvent(event(0, MotionEvent.ACTION_DOWN, 120, 5)); // hue 120: green, at the middle shade
        bottom.onTouchEvent(event(0, MotionEvent.ACTION_MOVE, 0, 5));
        bottom.onTouchEvent(event(0, MotionEvent.ACTION_MOVE, 75, 5));
        bottom.onTouchEvent(event(0, MotionEvent.ACTION_MOVE, 100, 5));
        top.onTouchEvent(event(0, MotionEvent.ACTION_MOVE, 240, 5)); // blue, at the bottom's marker
        // Every report comes through the bottom slider's listener, since no -1 appears. Moving the
        // bottom from 0 to 75 to 100 walks from black through rgb(128, 255, 128) to white, and a
        // later hue change keeps white.
        assertEquals(List.of(Color.GREEN, Color.BLACK, Color.rgb(128, 255, 128), Color.WHITE, Color.WHITE), reported);
    }

    @Test
    public void loadBitmapScalesDownByPowersOfTwoToFillTheScreen() throws Exception {
        File file = new File(app.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 800 by 600 PNG is the source for each load below.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The expected widths keep both sides at least the requested size, halving by powers of
        // two. For 150 by 150, a factor of 4 gives 200 by 150, while 8 would give 100. For 300 by
        // 150, a factor of 2 gives 400. For 500 by 500, halving would give 400, so the full 800 is
        // kept.
        assertEquals(200, Utils.loadBitmap(file.getPath(), 150, 150).getWidth());
        assertEquals(400, Utils.loadBitmap(file.getPath(), 300, 150).getWidth());
        assertEquals(800, Utils.loadBitmap(file.getPath(), 500, 500).getWidth());
    }
}
