package com.bramerel.collage.musically.grid.tilt;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bramerel.collage.musically.grid.tiltshift.TiltShiftDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiltShiftDrawerTest {

    /**
     * Draws a red mask over a white 200 x 140 picture; returns at each point 1 where the mask
     * shows fully, 0 where it does not show.
     */
    private static String shown(TiltSettings.Mode mode, int... points) {
        Bitmap mask = Bitmap.createBitmap(20, 14, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.RED);
        Bitmap picture = Bitmap.createBitmap(200, 140, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        TiltSettings settings = new TiltSettings();
        settings.mode = mode;
        TiltShiftDrawer.draw(new Canvas(picture), mask, 200, 140, settings);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < points.length; i += 2) {
            int green = Color.green(picture.getPixel(points[i], points[i + 1]));
            out.append(green < 8 ? "1" : green > 247 ? "0" : "?");
        }
        return out.toString();
    }

    @Test
    public void maskShowsOutsideTheSharpArea() {
        // Centre, a corner, the far left of the centre row, the top of the centre column.
        int[] points = {100, 70, 0, 0, 0, 70, 100, 0};
        // Sharp circle of radius 35 around the centre, full mask 70 from it.
        assertEquals("0111", shown(TiltSettings.Mode.RADIAL, points));
        // Sharp band 35 above and below the centre row, across the whole width.
        assertEquals("0101", shown(TiltSettings.Mode.LINEAR, points));
        assertEquals("0000", shown(TiltSettings.Mode.NONE, points));
    }
}
