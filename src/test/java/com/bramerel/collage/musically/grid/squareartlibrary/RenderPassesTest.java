/*
 * Robolectric tests of the photo editor's render passes. The first test checks that each numbered
 * effect from 1 to 33 turns a 2 x 2 photo into pixels unlike the original and unlike every other
 * effect. The second checks that each adjustment slider pushes a two-toned photo in its own
 * measured direction, and that its neutral value restores the pixels exactly. The third checks
 * that auto-set derives contrast and saturation from the editor's stats, raises brightness and
 * lowers temperature. The helpers pixels, lum and measure reduce a bitmap to numbers that the
 * assertions compare before and after a change.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RenderPassesTest {

    /**
     * Reads the whole bitmap row by row into one array with stride equal to the width, so index i
     * is pixel (i % width, i / width); measure relies on that layout.
     */
    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /**
     * Luminance at column x of row 2, with the same weights measure uses; the tests pass x = 2 and
     * x = 37, one inside each half of a 40-wide photo.
     */
    private static double lum(Bitmap b, int x) {
        int p = b.getPixel(x, 2);
        return 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p);
    }

    /**
     * Mean red, green, blue and luminance, then the largest difference between neighbours in a row.
     */
    private static double[] measure(Bitmap b) {
        int[] p = pixels(b);
        double[] m = new double[5];
        for (int i = 0; i < p.length; i++) {
            // Each pixel adds its share of the mean, so m[0..2] end as averages without a second
            // pass.
            m[0] += Color.red(p[i]) / (double) p.length;
            m[1] += Color.green(p[i]) / (double) p.length;
            m[2] += Color.blue(p[i]) / (double) p.length;
            // Skips the first pixel of each row, so p[i - 1] is always its left neighbour in the
            // same row, never the last pixel of the row above.
            if (i % b.getWidth() > 0) {
                // Shifts 0, 8 and 16 take blue, green and red, and alpha is left out. Example: for
                // neighbours 0xffc87828 and 0xff1e5aa0, blue differs by 120, green by 30 and red
                // by 200 - 30 = 170, so 170 is kept.
                for (int s = 0; s < 24; s += 8) {
                    m[4] = Math.max(m[4], Math.abs(((p[i] >> s) & 0xff) - ((p[i - 1] >> s) & 0xff)));
                }
            }
        }
        // Luminance of the mean colour, which equals the mean of per-pixel luminance because the
        // weights are linear.
        m[3] = 0.299 * m[0] + 0.587 * m[1] + 0.114 * m[2];
        return m;
    }

    @Test
    public void everyFxItemGivesItsOwnLook() {
        // Sets up EffectFragment's static paints before applyEffectById is used.
        EffectFragment.initPaints();
        Bitmap photo = Bitmap.createBitmap(new int[]{0xffc87828, 0xff1e5aa0, 0xff808080, 0xfff0e0d0},
                2, 2, Bitmap.Config.ARGB_8888);
        Set<String> looks = new HashSet<>();
        // The untouched photo goes in the set first, so an effect that changes nothing also fails.
        looks.add(Arrays.toString(pixels(photo)));
        // fx 1 and 2 (grayscale, sepia) join the comparison, so no item repeats them either.
        for (int fx = 1; fx <= 33; fx++) {
            // Each effect starts from a fresh mutable copy, so effects never stack on one another.
            Bitmap b = photo.copy(Bitmap.Config.ARGB_8888, true);
            EffectFragment.applyEffectById(fx, b);
            // Set.add returns false on a repeat, so the message names the first fx whose pixels
            // match the original or an earlier fx.
            assertTrue("fx " + fx, looks.add(Arrays.toString(pixels(b))));
        }
    }

    private static Bitmap slideAndCopy(MainActivity activity, int button, int value) {
        slide(activity, button, value);
        // A copy is measured, so the result stays fixed whatever the next slide does to the shown
        // bitmap.
        return shown(activity).copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void eachAdjustmentMovesThePhotoItsWayAndNeutralLeavesIt() throws Exception {
        // A light warm half beside a dark cool one.
        Bitmap photo = photo(40, 20, Color.rgb(200, 160, 120), Color.rgb(50, 70, 100));
        MainActivity activity = start(write(photo, "adjust.png")).get();
        double[] before = measure(photo);
        // Each case is the button, the value under test and the neutral value: 50 for two-sided
        // sliders, 0 for sharpen and blur.
        int[][] cases = {
                {R.id.button_brightness, 80, 50}, {R.id.button_contrast, 90, 50},
                {R.id.button_temperature, 90, 50}, {R.id.button_saturation, 0, 50},
                {R.id.button_tint, 90, 50}, {R.id.button_sharpen, 100, 0}, {R.id.button_blur, 100, 0},
                {R.id.button_highlights, 100, 50}, {R.id.button_shadows, 100, 50}};
        for (int[] c : cases) {
            String name = activity.getResources().getResourceEntryName(c[0]);
            Bitmap moved = slideAndCopy(activity, c[0], c[1]);
            double[] after = measure(moved);
            // Change in luminance at a pixel of the light half (x = 2) and at a pixel of the dark
            // half (x = 37).
            double light = lum(moved, 2) - lum(photo, 2);
            double dark = lum(moved, 37) - lum(photo, 37);
            boolean moves;
            if (c[0] == R.id.button_brightness) {
                moves = after[3] > before[3] + 20;
            } else if (c[0] == R.id.button_contrast) {
                // Contrast must spread the halves apart, the light one lighter and the dark one
                // darker, each by more than 10 levels.
                moves = light > 10 && dark < -10;
            } else if (c[0] == R.id.button_temperature) {
                // Warmer means the ratio of mean red to mean blue grows by more than a fifth.
                moves = after[0] / after[2] > 1.2 * before[0] / before[2];
            } else if (c[0] == R.id.button_saturation) {
                int p = moved.getPixel(2, 2);
                int q = moved.getPixel(37, 2);
                // Saturation 0 must leave both halves exactly grey, with red, green and blue
                // equal.
                moves = Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p)
                        && Color.red(q) == Color.green(q) && Color.green(q) == Color.blue(q);
            } else if (c[0] == R.id.button_tint) {
                // Tint at 90 must lower mean green by more than 10 while mean red stays within 2.
                moves = after[1] < before[1] - 10 && Math.abs(after[0] - before[0]) < 2;
            } else if (c[0] == R.id.button_sharpen) {
                // Sharpen must raise the largest neighbour step by more than half; blur must cut
                // it by more than a third.
                moves = after[4] > 1.5 * before[4];
            } else if (c[0] == R.id.button_blur) {
                moves = after[4] < before[4] / 1.5;
            } else if (c[0] == R.id.button_highlights) {
                // Highlights and shadows need only a 4-level shift, in opposite directions on the
                // two halves.
                moves = light > 4 && dark < -4;
            } else {
                moves = light < -4 && dark > 4;
            }
            assertTrue(name + " " + Arrays.toString(after), moves);
            // Back at neutral, the render must equal the original pixel for pixel, which also
            // shows that each case starts from the untouched photo.
            assertArrayEquals(name, pixels(photo), pixels(slideAndCopy(activity, c[0], c[2])));
        }
    }

    @Test
    public void autoSetLightensADarkDullPhotoAndSetsEachSliderFromItsOwnMeasure() throws Exception {
        // A near-black half beside a dim orange one, with more red than blue overall.
        Bitmap photo = photo(40, 20, Color.rgb(20, 25, 30), Color.rgb(90, 70, 50));
        MainActivity activity = start(write(photo, "dark.png")).get();
        EffectFragment editor = editor(activity);
        click(activity, R.id.button_brightness);
        click(activity, R.id.button_auto_set_parameters);
        // Read after the auto-set click; by the asserts below, stats[0] feeds contrast, and
        // stats[1] times stats[2] feeds saturation.
        float[] stats = editor.stats;
        assertTrue(Arrays.toString(stats), stats[2] < 0.25f && stats[0] > 0.1f && stats[1] > 0.17f);
        assertTrue(editor.effectParams.getBrightness() > 50);
        // Example: stats[0] = 0.3 gives contrast (int) (50 + 6) = 56.
        assertEquals((int) (50 + 20 * stats[0]), editor.effectParams.getContrast());
        assertEquals((int) (stats[2] * stats[1] * 25 + 50), editor.effectParams.saturation);
        // Different values show that contrast and saturation come from different measures.
        assertNotEquals(editor.effectParams.getContrast(), editor.effectParams.saturation);
        // More red than blue: the photo is cooled.
        assertTrue(editor.effectParams.getTemperature() < 50);
    }
}
