package com.bramerel.collage.musically.grid.tiltshift;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bramerel.collage.musically.grid.tilt.TiltSettings;

/**
 * SKELETON: to be written (tilt issue).
 */
public class TiltShiftDrawer {
    public static void draw(Canvas canvas, Bitmap mask, int width, int height, TiltSettings settings) {
    }
}
