/*
 * Applies a light filter to a bitmap in place by running two passes in a fixed order. First a
 * seeded noise light field is screen-blended over the pixels. Then a per-pixel tone adjustment
 * runs, followed by an optional local-contrast pass and an optional vignette pass. Filter presets
 * are loaded from raw resources into an indexed list, and applyFilterAt selects one by position.
 * buildCurveLut and computeSplines turn control points into the 256-entry tone tables that
 * applyAdjustment reads as curves.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import color.photo.gallery.collage.maker2017.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Helper for applying light filters on image.
 */

public class LightFilterHelper {
    /**
     * Presets in the order loadFilters adds them; applyFilterAt indexes into this list, so
     * reordering loadFilters changes which filter each index selects.
     */
    ArrayList<FilterPreset> filters;

    public LightFilterHelper(Context context) {
        filters = loadFilters(context);
    }

    /**
     * Builds a new list of 49 presets on every call, each loaded from one raw resource with the
     * given context; the position of each add is its filter index.
     */
    public static ArrayList<FilterPreset> loadFilters(Context context) {
        ArrayList<FilterPreset> filters = new ArrayList<FilterPreset>();
        filters.add(FilterPreset.load(context, R.raw.autumn));
        filters.add(FilterPreset.load(context, R.raw.basic));
        filters.add(FilterPreset.load(context, R.raw.cp0));
        filters.add(FilterPreset.load(context, R.raw.basicgreen));
        filters.add(FilterPreset.load(context, R.raw.basicwarm));
        filters.add(FilterPreset.load(context, R.raw.bluehdr));
        filters.add(FilterPreset.load(context, R.raw.cporiginal));
        filters.add(FilterPreset.load(context, R.raw.pink));
        filters.add(FilterPreset.load(context, R.raw.retrox));
        filters.add(FilterPreset.load(context, R.raw.cfr));
        filters.add(FilterPreset.load(context, R.raw.darkhdr));
        filters.add(FilterPreset.load(context, R.raw.deneysel));
        filters.add(FilterPreset.load(context, R.raw.depblue));
        filters.add(FilterPreset.load(context, R.raw.dx));
        filters.add(FilterPreset.load(context, R.raw.bluehdr2));
        filters.add(FilterPreset.load(context, R.raw.cmylmz));
        filters.add(FilterPreset.load(context, R.raw.pink2));
        filters.add(FilterPreset.load(context, R.raw.elegant));
        filters.add(FilterPreset.load(context, R.raw.hdrsimple));
        filters.add(FilterPreset.load(context, R.raw.retro1));
        filters.add(FilterPreset.load(context, R.raw.greenx));
        filters.add(FilterPreset.load(context, R.raw.weirdo));
        filters.add(FilterPreset.load(context, R.raw.retrosepia));
        filters.add(FilterPreset.load(context, R.raw.gangam));
        filters.add(FilterPreset.load(context, R.raw.hhdrx));
        filters.add(FilterPreset.load(context, R.raw.interest));
        filters.add(FilterPreset.load(context, R.raw.nostalgic));
        filters.add(FilterPreset.load(context, R.raw.retro4));
        filters.add(FilterPreset.load(context, R.raw.vignette));
        filters.add(FilterPreset.load(context, R.raw.old1));
        filters.add(FilterPreset.load(context, R.raw.old2));
        filters.add(FilterPreset.load(context, R.raw.old3));
        filters.add(FilterPreset.load(context, R.raw.old4));
        filters.add(FilterPreset.load(context, R.raw.old5));
        filters.add(FilterPreset.load(context, R.raw.bw));
        filters.add(FilterPreset.load(context, R.raw.bw2));
        filters.add(FilterPreset.load(context, R.raw.bw3));
        filters.add(FilterPreset.load(context, R.raw.bw4));
        filters.add(FilterPreset.load(context, R.raw.bw5));
        filters.add(FilterPreset.load(context, R.raw.bw6));
        filters.add(FilterPreset.load(context, R.raw.bw8));
        filters.add(FilterPreset.load(context, R.raw.bw9));
        filters.add(FilterPreset.load(context, R.raw.bw10));
        filters.add(FilterPreset.load(context, R.raw.us1));
        filters.add(FilterPreset.load(context, R.raw.us2));
        filters.add(FilterPreset.load(context, R.raw.painty));
        filters.add(FilterPreset.load(context, R.raw.paint));
        filters.add(FilterPreset.load(context, R.raw.cartt));
        filters.add(FilterPreset.load(context, R.raw.acaip));
        return filters;
    }

    /**
     * index must lie in 0..filters.size()-1, otherwise ArrayList.get throws
     * IndexOutOfBoundsException before the bitmap is touched.
     */
    public void applyFilterAt(Bitmap bm, int index) {
        applyFilter(bm, filters.get(index));
    }


    /**
     * The light field goes on first so that exposure, curves, local contrast and vignette all act
     * on the already lit image.
     */
    public static void applyFilter(Bitmap bitmap, FilterPreset filter) {
        renderPlasma2(bitmap,
                filter.random,
                filter.stepX,
                filter.growthRate,
                filter.falloff,
                filter.highColor,
                filter.highNoise,
                filter.highBright,
                filter.lowColor
        );
        // The vignette rectangle is the bitmap size plus the preset's mask size, so the ellipse
        // reaches past the bitmap edges by the mask amount; the same mask sizes later set the
        // width of the soft band.
        applyAdjustment(
                bitmap,
                filter.masterCurveLut,
                filter.redCurveLut,
                filter.greenCurveLut,
                filter.blueCurveLut,
                filter.templateW,
                filter.templateH,
                filter.precision,
                filter.exposure,
                filter.contrast,
                filter.black,
                filter.warmth,
                filter.saturation,
                filter.splitToneColor,
                filter.splitToneIntensity,
                filter.brightness,
                filter.vignette,
                filter.vignetteMaskW,
                filter.vignetteMaskH,
                filter.vignetteMaskW + bitmap.getWidth(),
                filter.vignetteMaskH + bitmap.getHeight(),
                filter.hdrScale());
    }

    /**
     * Adjusts bitmap in place. Per pixel: exposure (times 2^exposure), contrast (1 + contrast
     * about 128), black point (the lowest black * 255 levels cut off), warmth (red up and blue
     * down by 30% at 1), saturation (1 + saturation about the luminance), split tone (the
     * midtones shifted by splitToneColor's own hue at splitToneIntensity), brightness (brightness
     * * 255 added), then masterCurveLut and the channel's table. Then the local-contrast step:
     * each pixel moves hdrScale times its luminance's distance from the mean of a templateW x
     * templateH grid of cells, blended between cell centres with precision-bit fixed-point
     * weights. Last the vignette: a rectW x rectH ellipse centred on the bitmap, darkened at
     * strength vignette from its edge inwards over a band that the mask size widens (no mask
     * gives a hard edge). Zero values and identity tables leave the bitmap unchanged.
     */
    static void applyAdjustment(Bitmap bitmap,
                                int[] masterCurveLut,
                                int[] redCurveLut,
                                int[] greenCurveLut,
                                int[] blueCurveLut,
                                int templateW,
                                int templateH,
                                int precision,
                                float exposure,
                                float contrast,
                                float black,
                                float warmth,
                                float saturation,
                                int splitToneColor,
                                float splitToneIntensity,
                                float brightness,
                                float vignette,
                                int vignetteMaskW,
                                int vignetteMaskH,
                                int rectW,
                                int rectH,
                                float hdrScale) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The whole bitmap is copied out once, edited in this array over both passes, and written
        // back once at the end; setPixels needs a mutable bitmap.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // For example, exposure 1 gives gain 2 and exposure -1 gives 0.5.
        float gain = (float) Math.pow(2, exposure);
        float blackLevel = black * 255;
        // Stretches the levels left above the black point back to full range: with black 0.1,
        // blackLevel is 25.5 and the scale is about 1.111, so 25.5 maps to 0 and 255 stays 255.
        float blackScale = 1 / (1 - black);
        // The tone colour minus its own luminance is kept, so only its hue offset is added to the
        // midtones; a grey tone colour gives zero offsets and no shift.
        float tr = Color.red(splitToneColor);
        float tg = Color.green(splitToneColor);
        float tb = Color.blue(splitToneColor);
        float toneLum = 0.299f * tr + 0.587f * tg + 0.114f * tb;
        tr -= toneLum;
        tg -= toneLum;
        tb -= toneLum;

        // Local contrast works on the mean luminance of each grid cell.
        boolean hdr = hdrScale != 0;
        int gw = Math.min(templateW, w);
        int gh = Math.min(templateH, h);
        int[] cellSum = hdr ? new int[gw * gh] : null;
        int[] cellCount = hdr ? new int[gw * gh] : null;

        for (int y = 0, p = 0; y < h; y++) {
            for (int x = 0; x < w; x++, p++) {
                int c = pixels[p];
                // The order is exposure, then contrast about 128, then the black point; for
                // example 100 with gain 1 and contrast 0.5 gives (100-128)*1.5+128 = 86 before
                // black.
                float r = ((((c >> 16) & 255) * gain - 128) * (1 + contrast) + 128 - blackLevel) * blackScale;
                float g = ((((c >> 8) & 255) * gain - 128) * (1 + contrast) + 128 - blackLevel) * blackScale;
                float b = (((c & 255) * gain - 128) * (1 + contrast) + 128 - blackLevel) * blackScale;
                r *= 1 + 0.3f * warmth;
                b *= 1 - 0.3f * warmth;
                float lum = 0.299f * r + 0.587f * g + 0.114f * b;
                r = lum + (r - lum) * (1 + saturation);
                g = lum + (g - lum) * (1 + saturation);
                b = lum + (b - lum) * (1 + saturation);
                // 4*m*(1-m) is 0 at black and white and peaks at 1 when luminance is 127.5, so the
                // split tone is strongest in the midtones.
                float m = Math.max(0, Math.min(1, lum / 255));
                float tone = splitToneIntensity * 4 * m * (1 - m);
                // clamp keeps the index in 0..255, so every curve table needs at least 256
                // entries; the master curve is applied before the channel curve.
                int ri = redCurveLut[masterCurveLut[clamp(r + tr * tone + brightness * 255)]];
                int gi = greenCurveLut[masterCurveLut[clamp(g + tg * tone + brightness * 255)]];
                int bi = blueCurveLut[masterCurveLut[clamp(b + tb * tone + brightness * 255)]];
                // Alpha is carried over unchanged in both passes.
                pixels[p] = (c & 0xff000000) | (ri << 16) | (gi << 8) | bi;
                if (hdr) {
                    // Multiplying before dividing spreads pixels evenly over cells: with w 100 and
                    // gw 4, x 30 gives 120/100 = 1, so pixels 25..49 fall in column 1.
                    int cell = y * gh / h * gw + x * gw / w;
                    // The weights 77+150+29 sum to 256, so the shift by 8 gives a luminance in
                    // 0..255 measured after the curves.
                    cellSum[cell] += (77 * ri + 150 * gi + 29 * bi) >> 8;
                    cellCount[cell]++;
                }
            }
        }

        // The second pass runs only when local contrast or vignette is active, so presets with
        // both at zero cost one pass.
        if (hdr || vignette != 0) {
            // Fixed-point unit for the blend weights; precision 8 makes one 256.
            int one = 1 << precision;
            int[] cellX = new int[w];
            int[] weightX = new int[w];
            if (hdr) {
                for (int i = 0; i < cellSum.length; i++) {
                    // Turns each sum into its cell's mean luminance in place.
                    cellSum[i] /= cellCount[i];
                }
                for (int x = 0; x < w; x++) {
                    // Maps the pixel centre to grid space with cell centres at whole numbers; with
                    // w 100 and gw 4, x 50 gives 1.52, so column 1 with weight 0.52*256 = 133, and
                    // the left edge clamps to 0.
                    float at = Math.max(0, (x + 0.5f) * gw / w - 0.5f);
                    cellX[x] = (int) at;
                    weightX[x] = (int) ((at - cellX[x]) * one);
                }
            }
            // With both mask sizes 0, soft is 0 and the vignette edge is hard; a mask of 10% of
            // each rectangle side gives soft 0.2.
            float soft = Math.min(1, (float) vignetteMaskW / rectW + (float) vignetteMaskH / rectH);
            for (int y = 0, p = 0; y < h; y++) {
                float at = Math.max(0, (y + 0.5f) * gh / h - 0.5f);
                int row0 = (int) at;
                int weightY = (int) ((at - row0) * one);
                // The next row and column are capped at the last index so pixels past the final
                // cell centre use that cell alone.
                int row1 = Math.min(row0 + 1, gh - 1) * gw;
                row0 *= gw;
                // Vertical distance from the bitmap centre in units of the half rectangle height,
                // so the ellipse edge lies at distance 1.
                float dy = (y + 0.5f - h / 2f) / (rectH / 2f);
                for (int x = 0; x < w; x++, p++) {
                    int c = pixels[p];
                    int r = (c >> 16) & 255;
                    int g = (c >> 8) & 255;
                    int b = c & 255;
                    if (hdr) {
                        int x0 = cellX[x];
                        int x1 = Math.min(x0 + 1, gw - 1);
                        // Bilinear blend of the four surrounding cell means, done in integer
                        // arithmetic shifted back by precision bits.
                        int top = (cellSum[row0 + x0] * (one - weightX[x]) + cellSum[row0 + x1] * weightX[x]) >> precision;
                        int bottom = (cellSum[row1 + x0] * (one - weightX[x]) + cellSum[row1 + x1] * weightX[x]) >> precision;
                        int local = (top * (one - weightY) + bottom * weightY) >> precision;
                        // delta is positive when the pixel is brighter than its local mean, so a
                        // positive hdrScale pushes it further away and raises local contrast.
                        float delta = hdrScale * (((77 * r + 150 * g + 29 * b) >> 8) - local);
                        r = clamp(r + delta);
                        g = clamp(g + delta);
                        b = clamp(b + delta);
                    }
                    if (vignette != 0) {
                        float dx = (x + 0.5f - w / 2f) / (rectW / 2f);
                        float dist = (float) Math.sqrt(dx * dx + dy * dy);
                        // t rises from 0 at distance 1-soft to 1 at the ellipse edge; with soft
                        // 0.2, a distance of 0.9 gives t = 0.5.
                        float t = soft > 0 ? Math.max(0, Math.min(1, (dist - 1 + soft) / soft)) : dist >= 1 ? 1 : 0;
                        // Smoothstep eases the falloff; with vignette 0.5 and t 0.5, keep is 1 -
                        // 0.5*0.5 = 0.75, and outside the ellipse it is 1 - vignette.
                        float keep = 1 - vignette * t * t * (3 - 2 * t);
                        r = clamp(r * keep);
                        g = clamp(g * keep);
                        b = clamp(b * keep);
                    }
                    pixels[p] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Lays a light field over bitmap: value noise summed over four octaves seeded by random, the
     * first with cells stepX pixels apart, each next one growthRate times finer and falloff times
     * weaker. The field, with highNoise grain, picks a colour between lowColor and highColor that
     * is screen-blended over each pixel at strength highBright; 0 leaves the bitmap unchanged.
     */
    static void renderPlasma2(Bitmap bitmap,
                              int random,
                              int stepX,
                              float growthRate,
                              float falloff,
                              int highColor,
                              float highNoise,
                              float highBright,
                              int lowColor) {
        // Zero strength would leave every pixel as it is, so the work is skipped.
        if (highBright == 0) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] field = new float[w * h];
        int[] cellX = new int[w];
        float[] weightX = new float[w];
        // A fixed seed makes the grids and the per-pixel grain repeat exactly for the same preset
        // and bitmap size.
        Random rnd = new Random(random);
        // The cell size never drops below one pixel, so each octave's grid has at most about one
        // value per pixel.
        float step = Math.max(1, stepX);
        float amplitude = 1;
        float total = 0;
        for (int octave = 0; octave < 4; octave++) {
            // Two spare columns and rows keep the i + 1 and row1 lookups in range for the last
            // pixel in each row and column.
            int gw = (int) (w / step) + 2;
            float[] grid = new float[gw * ((int) (h / step) + 2)];
            // Each grid value is uniform in [0, 1), so each octave contributes up to its
            // amplitude.
            for (int i = 0; i < grid.length; i++) {
                grid[i] = rnd.nextFloat();
            }
            for (int x = 0; x < w; x++) {
                cellX[x] = (int) (x / step);
                weightX[x] = smooth(x / step - cellX[x]);
            }
            for (int y = 0, p = 0; y < h; y++) {
                int row0 = (int) (y / step);
                float wy = smooth(y / step - row0);
                row0 *= gw;
                int row1 = row0 + gw;
                for (int x = 0; x < w; x++, p++) {
                    int i = cellX[x];
                    float top = grid[row0 + i] + (grid[row0 + i + 1] - grid[row0 + i]) * weightX[x];
                    float bottom = grid[row1 + i] + (grid[row1 + i + 1] - grid[row1 + i]) * weightX[x];
                    field[p] += amplitude * (top + (bottom - top) * wy);
                }
            }
            // total is the sum of the amplitudes used to normalise the field; falloff 0.5 gives 1
            // + 0.5 + 0.25 + 0.125 = 1.875.
            total += amplitude;
            amplitude *= falloff;
            // growthRate 2 halves the cell size each octave, for example 64, 32, 16, 8.
            step = Math.max(1, step / growthRate);
        }

        int lr = Color.red(lowColor);
        int lg = Color.green(lowColor);
        int lb = Color.blue(lowColor);
        for (int p = 0; p < pixels.length; p++) {
            // The normalised field is shifted by grain in the range -highNoise/2 to +highNoise/2
            // and then clamped, so t always picks a colour between lowColor and highColor.
            float t = field[p] / total + highNoise * (rnd.nextFloat() - 0.5f);
            t = Math.max(0, Math.min(1, t));
            int c = pixels[p];
            pixels[p] = (c & 0xff000000)
                    | (screen((c >> 16) & 255, lr + (Color.red(highColor) - lr) * t, highBright) << 16)
                    | (screen((c >> 8) & 255, lg + (Color.green(highColor) - lg) * t, highBright) << 8)
                    | screen(c & 255, lb + (Color.blue(highColor) - lb) * t, highBright);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Rounds v to the nearest level in 0..255.
     */
    private static int clamp(float v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : (int) (v + 0.5f);
    }

    /**
     * Smoothstep of t in 0..1, so noise cells blend without creases.
     */
    private static float smooth(float t) {
        return t * t * (3 - 2 * t);
    }

    /**
     * Screen blend of light over level v, mixed in at strength.
     */
    private static int screen(int v, float light, float strength) {
        // For example v 100 and light 200 give lit 255 - 155*55/255 ≈ 221.6; strength 0.5 gives
        // 100 + 60.8, which rounds to 161.
        float lit = 255 - (255 - v) * (255 - light) / 255;
        return clamp(v + (lit - v) * strength);
    }

    /**
     * Fills curveLut entries 0..255 from the control points, which must be in ascending x. Spline
     * values are used between points and flat values beyond the first and last points, and every
     * entry is rounded and clamped to 0..255. Fewer than two points leave the table untouched. The
     * points (0,0) and (255,255) give zero second derivatives and therefore the identity table.
     */
    public static void buildCurveLut(CurvePoint[] controlPoints, int[] curveLut) {
        //calculate derivatives (2nd) for all control points with cubic spline method
        double[] derivatives = computeSplines(controlPoints);

        //using the control points and spline derivatives generate the SPline Y-values and write to LUT
        //iterate through segments
        for (int segment = 0; segment < controlPoints.length - 1; segment++) {
            // Each pass handles the span from one control point to the next; a pair with equal x
            // produces no entries because the loop below runs zero times.
            CurvePoint p1 = controlPoints[segment];
            CurvePoint p2 = controlPoints[segment + 1];

            //before first control point fill curveLUT from 0(x) to first control point with y-value of first control point
            if (segment == 0 && p1.x > 0) {
                // Entries left of the first point copy its y, so the curve is flat there.
                for (int x = 0; x < p1.x; x++) {
                    if (x < 256) {
                        curveLut[x] = Math.round(p1.y);
                        if (curveLut[x] < 0)
                            curveLut[x] = 0;
                        if (curveLut[x] > 255)
                            curveLut[x] = 255;
                    }
                }
            }

            //iterate through x-values between current control point and next control point
            for (int x = p1.x; x < (p2.x); x++) {
                //calculate a as a fraction of x in segment. between 0 and 1
                double a = (double) (x - p1.x) / ((p2.x) - p1.x);
                //according to spline specification Y can be calculated out of a and the derivative of the two control points:
                double a2 = 1 - a;
                // With h the segment width and a the position in it, the value is the linear blend
                // of the two ends plus the cubic correction from both second derivatives.
                double h = (p2.x) - p1.x;
                double y = (a2) * p1.y + a * (p2.y) +
                        ((a2 * a2 * a2 - a2) * derivatives[segment] +
                                (a * a * a - a) * derivatives[segment + 1]) *
                                (h * h / 6.0);

                //assign computed Y-value for x to the curveLUt array
                if (x < 256) {
                    // The guard drops points beyond 255 so a curve extending past the table cannot
                    // overrun it.
                    curveLut[x] = (int) Math.round(y);
                    if (curveLut[x] < 0) {
                        curveLut[x] = 0;
                    }
                    if (curveLut[x] > 255) {
                        curveLut[x] = 255;
                    }
                }
            }

            //after last control point till 255 fill with y-value of last control point
            if (segment == controlPoints.length - 2 && p2.x <= 255) {
                // The last point's y fills the table from its x through 255.
                for (int x = p2.x; x < 256; x++) {
                    if (x < 256) {
                        curveLut[x] = Math.round(p2.y);
                        if (curveLut[x] < 0)
                            curveLut[x] = 0;
                        if (curveLut[x] > 255)
                            curveLut[x] = 255;
                    }
                }
            }

        }
    }

    /**
     * Solves for the second derivatives of a natural cubic spline through the points as a
     * tridiagonal system, with the first and last rows fixing the end values at 0. derivatives
     * first holds the right-hand side. After elimination, that side is divided by the diagonal to
     * give the returned values.
     */
    public static double[] computeSplines(CurvePoint... p) {
        double[] derivatives = new double[p.length];

        //splines with 3 curve parts (left, middle, right) and 3 unknowns (y values at derivatives) so 9 values
        double[][] gauss = new double[p.length][3];
        // The first and last rows are the identity, with a zero right-hand side, which fixes the
        // second derivative at both ends to 0.
        gauss[0][1] = 1;
        // build tridiagonal matrix
        for (int i = 1; i < p.length - 1; i++) {
            gauss[i][0] = (double) (p[i].x - p[i - 1].x) / 6;
            gauss[i][1] = (double) (p[i + 1].x - p[i - 1].x) / 3;
            gauss[i][2] = (double) (p[i + 1].x - p[i].x) / 6;
            // The right-hand side is the change in slope across point i.
            derivatives[i] = (p[i + 1].y - p[i].y) / (p[i + 1].x - p[i].x) - (p[i].y - p[i - 1].y) / (p[i].x - p[i - 1].x);
        }
        gauss[p.length - 1][1] = 1;

        //solve gaussian matrix
        for (int i = 1; i < p.length; i++) {
            // Forward elimination clears the sub-diagonal row by row and carries the same step
            // into the right-hand side.
            double factor = gauss[i][0] / gauss[i - 1][1];
            gauss[i][1] = gauss[i][1] - gauss[i - 1][2] * factor;
            gauss[i][0] = 0;
            derivatives[i] = derivatives[i] - factor * derivatives[i - 1];
        }

        // Back substitution clears the super-diagonal; the forward pass has already zeroed gauss[i
        // + 1][0], so the diagonal stays as it is.
        for (int i = p.length - 2; i >= 0; i--) {
            double factor = gauss[i][2] / gauss[i + 1][1];
            gauss[i][1] = gauss[i][1] - factor * gauss[i + 1][0];
            gauss[i][2] = 0;
            derivatives[i] = derivatives[i] - factor * derivatives[i + 1];
        }

        double[] y2 = new double[p.length];
        for (int i = 0; i < p.length; i++) {
            // Only the diagonal remains, so each second derivative is its right-hand side divided
            // by the diagonal entry.
            y2[i] = derivatives[i] / gauss[i][1];
        }

        return y2;
    }

}
