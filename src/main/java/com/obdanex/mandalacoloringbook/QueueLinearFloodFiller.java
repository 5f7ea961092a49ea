package com.obdanex.mandalacoloringbook;

import android.graphics.Bitmap;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Repaints, in the bitmap itself, the 4-connected region of targetColor pixels around a point
 * with newColor. It works through a queue of horizontal runs, so large regions need no recursion.
 */
public class QueueLinearFloodFiller {

    private final Bitmap image;
    private final int width, height, targetColor, newColor;
    private int[] pixels;

    public QueueLinearFloodFiller(Bitmap img, int targetColor, int newColor) {
        this.image = img;
        this.width = img.getWidth();
        this.height = img.getHeight();
        this.targetColor = targetColor;
        this.newColor = newColor;
    }

    public void floodFill(int x, int y) {
        // A region that already has the new colour would never run out of target pixels.
        if (targetColor == newColor || x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (pixels[y * width + x] != targetColor) {
            return;
        }

        // Each entry is a filled run {left, right, y}; the rows above and below it are searched
        // for further runs.
        Queue<int[]> runs = new ArrayDeque<>();
        runs.add(fillRun(x, y));
        while (!runs.isEmpty()) {
            int[] run = runs.remove();
            for (int ny = run[2] - 1; ny <= run[2] + 1; ny += 2) {
                if (ny < 0 || ny >= height) {
                    continue;
                }
                for (int i = run[0]; i <= run[1]; i++) {
                    if (pixels[ny * width + i] == targetColor) {
                        int[] found = fillRun(i, ny);
                        runs.add(found);
                        i = found[1];
                    }
                }
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // Fills the run of target pixels through (x, y) and returns its ends.
    private int[] fillRun(int x, int y) {
        int row = y * width;
        int left = x;
        while (left > 0 && pixels[row + left - 1] == targetColor) {
            left--;
        }
        int right = x;
        while (right < width - 1 && pixels[row + right + 1] == targetColor) {
            right++;
        }
        for (int i = left; i <= right; i++) {
            pixels[row + i] = newColor;
        }
        return new int[]{left, right, y};
    }
}
