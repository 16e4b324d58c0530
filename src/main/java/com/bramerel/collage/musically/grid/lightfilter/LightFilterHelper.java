package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import color.photo.gallery.collage.maker2017.R;

import java.util.ArrayList;

/**
 * Helper for applying light filters on image.
 */

public class LightFilterHelper {
    /**
     * Presets in the order loadFilters adds them; applyFilterAt selects by that position.
     */
    ArrayList<FilterPreset> filters;

    public LightFilterHelper(Context context) {
        filters = loadFilters(context);
    }

    /**
     * Loads all 49 presets from raw resources at once. A preset's position in this list is its
     * index, so inserting or reordering entries changes what every stored index selects.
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
     * index must be 0 to filters.size() - 1, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public void applyFilterAt(Bitmap bm, int index) {
        applyFilter(bm, filters.get(index));
    }


    /**
     * The plasma pass runs first, so the adjustment pass receives its result. Swapping the two
     * calls changes the output.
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
        // rectW and rectH are the bitmap size plus the vignette mask size. For example, a
        // 1080x1920 bitmap with a 100x100 mask gives 1180x2020.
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

    native static void applyAdjustment(Bitmap bitmap,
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
                                       float hdrScale);

    native static void renderPlasma2(Bitmap bitmap,
                                     int random,
                                     int stepX,
                                     float growthRate,
                                     float falloff,
                                     int highColor,
                                     float highNoise,
                                     float highBright,
                                     int lowColor);

    /**
     * Fills curveLut[0..255] from a cubic spline through controlPoints, with every value rounded
     * and clamped to 0..255. Points must be in ascending x order, and curveLut needs at least 256
     * entries. An empty array throws inside computeSplines, and a single point leaves curveLut
     * unchanged.
     */
    public static void buildCurveLut(CurvePoint[] controlPoints, int[] curveLut) {
        //calculate derivatives (2nd) for all control points with cubic spline method
        double[] derivatives = computeSplines(controlPoints);

        //using the control points and spline derivatives generate the SPline Y-values and write to LUT
        //iterate through segments
        for (int segment = 0; segment < controlPoints.length - 1; segment++) {
            CurvePoint p1 = controlPoints[segment];
            CurvePoint p2 = controlPoints[segment + 1];

            //before first control point fill curveLUT from 0(x) to first control point with y-value of first control point
            if (segment == 0 && p1.x > 0) {
                // The x < 256 check keeps a first point beyond 255 from writing past the table.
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
                // Example: p1.x = 64, p2.x = 192 and x = 128 give a = 0.5 and h = 128. y is then
                // the mean of p1.y and p2.y, minus 0.375 * (derivatives[segment] +
                // derivatives[segment + 1]) * 128 * 128 / 6.
                double h = (p2.x) - p1.x;
                double y = (a2) * p1.y + a * (p2.y) +
                        ((a2 * a2 * a2 - a2) * derivatives[segment] +
                                (a * a * a - a) * derivatives[segment + 1]) *
                                (h * h / 6.0);

                //assign computed Y-value for x to the curveLUt array
                if (x < 256) {
                    // The spline can overshoot between points, so rounding and then clamping keeps
                    // every entry within 0..255.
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
            if (segment == controlPoints.length - 2 && p2.x < 255) {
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
     * Returns the second derivatives of a natural cubic spline through p. The first and last rows
     * are fixed to 1 with a zero right-hand side, so both end values come out 0. Points with the
     * same x make the slope terms infinite or NaN, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static double[] computeSplines(CurvePoint... p) {
        double[] derivatives = new double[p.length];

        //splines with 3 curve parts (left, middle, right) and 3 unknowns (y values at derivatives) so 9 values
        double[][] gauss = new double[p.length][3];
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
            // Forward elimination clears the sub-diagonal. The last row's sub-diagonal is already
            // 0, so its factor is 0.
            double factor = gauss[i][0] / gauss[i - 1][1];
            gauss[i][1] = gauss[i][1] - gauss[i - 1][2] * factor;
            gauss[i][0] = 0;
            derivatives[i] = derivatives[i] - factor * derivatives[i - 1];
        }

        // Back substitution clears the super-diagonal, leaving a diagonal system that the division
        // below solves. Example: points (0,0), (100,50), (200,200) give row 1 = [16.67, 66.67,
        // 16.67] with right side 1.5 - 0.5 = 1. The middle result is then 1 / 66.67 = 0.015, with
        // 0 at both ends.
        for (int i = p.length - 2; i >= 0; i--) {
            double factor = gauss[i][2] / gauss[i + 1][1];
            // gauss[i + 1][0] is already 0 after the forward pass, so this leaves the diagonal as
            // it was.
            gauss[i][1] = gauss[i][1] - factor * gauss[i + 1][0];
            gauss[i][2] = 0;
            derivatives[i] = derivatives[i] - factor * derivatives[i + 1];
        }

        double[] y2 = new double[p.length];
        for (int i = 0; i < p.length; i++) {
            y2[i] = derivatives[i] / gauss[i][1];
        }

        return y2;
    }

}
