/*
 * Checks LightFilterHelper against the app and on its own. Through the editor, it checks that fx
 * items from 34 onward render exactly the helper's presets. Directly, it checks how buildCurveLut
 * fills its table and how applyFilter behaves with identity curves. It also checks gray output for
 * a range of presets and a darker corner on a flat image for preset 28.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightFilterHelperTest {

    @Test
    public void fxItemsFrom34RenderTheLightFilterPresets() throws Exception {
        MainActivity activity = start(write(photo(60, 40, Color.rgb(200, 120, 60), Color.rgb(40, 90, 170)),
                "photo.png")).get();
        Bitmap original = shown(activity).copy(Bitmap.Config.ARGB_8888, true);
        LightFilterHelper helper = new LightFilterHelper(RuntimeEnvironment.getApplication());
        // Unlocking lets each tap apply; finally locks again even when an assertion fails.
        editor(activity).setUnlocked(true);
        try {
            click(activity, R.id.button_fx);
            Bitmap previous = original;
            for (int k = 0; k < 49; k++) {
                tapItem(activity, R.id.filter_RecyclerView, 34 + k);
                Bitmap expected = original.copy(Bitmap.Config.ARGB_8888, true);
                helper.applyFilterAt(expected, k);
                // Each preset must equal the helper's output, differ from the photo and differ
                // from the preset before it.
                Bitmap shown = shown(activity);
                assertTrue("preset " + k, shown.sameAs(expected));
                assertFalse("preset " + k, shown.sameAs(original));
                assertFalse("preset " + k, shown.sameAs(previous));
                // The copy keeps this preset's pixels for the next round's comparison.
                previous = shown.copy(Bitmap.Config.ARGB_8888, false);
            }
        } finally {
            editor(activity).setUnlocked(false);
        }
    }

    @Test
    public void curveTablesAreClampedSplines() {
        int[] lut = new int[256];
        // A straight line through (0, 0) and (255, 255) must give the identity table, lut[i] = i.
        LightFilterHelper.buildCurveLut(new CurvePoint[]{new CurvePoint(0, 0), new CurvePoint(255, 255)}, lut);
        for (int i = 0; i < 256; i++) {
            assertEquals(i, lut[i]);
        }
        // Values outside 0 to 255 are clamped: -80 at 0 gives 0, and 400 at 100 gives 255.
        LightFilterHelper.buildCurveLut(new CurvePoint[]{new CurvePoint(0, -80), new CurvePoint(100, 400),
                new CurvePoint(255, 300)}, lut);
        assertEquals(0, lut[0]);
        assertEquals(255, lut[100]);
        assertEquals(255, lut[255]);
        for (int v : lut) {
            assertTrue(v >= 0 && v <= 255);
        }
    }

    @Test
    public void neutralPresetKeepsThePhotoGrayPresetsAreGrayAndVignetteDarkensCorners() {
        // The three channels vary in different ways across x and y, so a curve applied to one
        // channel shows up.
        Bitmap photo = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 50; x++) {
                photo.setPixel(x, y, Color.rgb(x * 5, y * 6, 255 - x * 3));
            }
        }
        // With all four curves set to identity, applyFilter must leave every pixel as it was.
        FilterPreset neutral = new FilterPreset();
        CurvePoint[] identity = {new CurvePoint(0, 0), new CurvePoint(255, 255)};
        for (int[] lut : new int[][]{neutral.masterCurveLut, neutral.redCurveLut, neutral.greenCurveLut,
                neutral.blueCurveLut}) {
            LightFilterHelper.buildCurveLut(identity, lut);
        }
        Bitmap unchanged = photo.copy(Bitmap.Config.ARGB_8888, true);
        LightFilterHelper.applyFilter(unchanged, neutral);
        assertTrue(unchanged.sameAs(photo));

        LightFilterHelper helper = new LightFilterHelper(RuntimeEnvironment.getApplication());
        // bw, bw2, ... bw10 are presets 34 to 42.
        for (int k = 34; k <= 42; k++) {
            Bitmap gray = photo.copy(Bitmap.Config.ARGB_8888, true);
            helper.applyFilterAt(gray, k);
            // Every third pixel in each direction must have equal red, green and blue.
            for (int y = 0; y < 40; y += 3) {
                for (int x = 0; x < 50; x += 3) {
                    int c = gray.getPixel(x, y);
                    assertTrue("bw preset " + k, Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
                }
            }
        }

        // With preset 28, a flat gray image keeps its centre pixel (25, 20) unchanged while the
        // corner gets darker.
        Bitmap vignetted = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        vignetted.eraseColor(Color.GRAY);
        helper.applyFilterAt(vignetted, 28);
        assertEquals(Color.GRAY, vignetted.getPixel(25, 20));
        assertTrue(Color.red(vignetted.getPixel(0, 0)) < Color.red(Color.GRAY));
    }
}
