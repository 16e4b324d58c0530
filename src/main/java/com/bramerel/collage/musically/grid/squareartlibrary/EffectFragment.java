/*
 * Runs a photo effect editor: it keeps one EffectParameters state, four horizontal thumbnail lists
 * (frames, textures, lights and filters) and a seek bar for numeric adjustments, and re-renders a
 * preview in a background ImageTask whenever that state is committed. A render copies sourceBitmap
 * into the reused previewBitmap, lays an effect computed on a 0.4-scale copy back over it at 2.5x,
 * draws any tilt shift, then runs applyOverlayPass: fx filter, colour adjustments, blur, light
 * gradient, texture and frame, in that order. The finished previewBitmap goes to
 * OnBitmapReadyListener. The static helpers change mutable bitmaps in place, and grayscale and
 * sepia need initPaints first. history is the snapshot that cancel and back restore, and
 * setSourceBitmap must be called before any render.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.squareartlibrary.listener.AdjustmentListener;
import com.bramerel.collage.musically.grid.squareartlibrary.listener.EffectChangeListener;
import com.bramerel.collage.musically.grid.b.BackgroundTask;
import com.bramerel.collage.musically.grid.tilt.TiltFragment;
import com.bramerel.collage.musically.grid.tilt.TiltSettings;
import com.bramerel.collage.musically.grid.tiltshift.TiltShiftDrawer;

public class EffectFragment extends android.support.v4.app.Fragment {

    /**
     * Shared by every instance and null until initPaints runs, which onActivityCreated calls;
     * applyGrayscale and applySepia draw through these paints.
     */
    public static Paint grayscalePaint;
    public static Paint sepiaPaint;
    /**
     * Checked in onCreate, which hands a failure to EffectResources.handleLoadFailure when it is
     * true.
     */
    static boolean initFailed;
    /**
     * Filled lazily by setAdjustLabel and read by getEffectName; slot numbers follow the page
     * indexes that myClickHandler passes to applyAdjustment, so contrast sits at 6 and temperature
     * at 5.
     */
    Button[] adjustButtons;
    TextView seekBarHint;
    ThumbnailAdapter textureAdapter;
    int thumbSize;
    TiltFragment tiltFragment;
    /**
     * Child 0 to 3 hold the fx, frame, light and texture lists, child 4 the shared seek-bar page
     * and child 5 the tilt shift page, as applyAdjustment and myClickHandler select them.
     */
    ViewFlipper controlContainer;
    /**
     * Created on demand in onPreExecute, dismissed in onPostExecute and again in onDestroy.
     */
    public ProgressDialog progressDialog;
    /**
     * Called when image processing is complete
     */
    EffectFragment.OnBitmapReadyListener bitmapReadyListener;
    /**
     * The four slide animations are loaded in onActivityCreated; applyAdjustment pairs them so a
     * page with a higher index comes in from the right and a lower one from the left.
     */
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBarChangeListener();
    /**
     * Only read while rendering; each render starts from a fresh draw of it, so effects never
     * build up on top of earlier ones.
     */
    private Bitmap sourceBitmap;
    /**
     * Both sizes are cached by setSourceBitmap and read by loadLightGradient to match the
     * gradient's orientation to the picture.
     */
    int imageWidth;
    int imageHeight;
    /**
     * Child 1 is the resting page shown after OK, cancel or back, child 0 the page with an open
     * adjustment; onBackPressedHandled tests which one shows.
     */
    private ViewSwitcher viewSwitcher;
    /**
     * Stays true until the last line of onActivityCreated, and applyAdjustment reports nothing to
     * adjustListener while it is set.
     */
    private boolean initializing = true;
    /**
     * Passed to every ThumbnailAdapter built in initAdapters.
     */
    private int maxSize = 1000;
    /**
     * Objects necessary for bitmap operations
     */
    BlurHelper blurHelper;
    /**
     * True from onPreExecute until onPostExecute, and also cleared when doInBackground stops
     * early.
     */
    boolean processing = false;
    /**
     * Read once, in onCreateView, so setShowNavigation has an effect only if it is called before
     * the view is created.
     */
    private boolean showNavigation;
    ThumbnailAdapter borderAdapter;
    /**
     * When set, it replaces the border list's own click handler, is told the frame index on
     * revert, and makes applyOverlayPass skip drawing frames.
     */
    ThumbnailAdapter.OnItemClickListener itemClickListener = null;
    int selectedIndex = 0;
    View autoSetButton;
    /**
     * Container for information on field
     * values
     */
    public EffectParameters effectParams;
    /**
     * When null, onProRequired falls back to a centred toast.
     */
    EffectResources.ProListener proGate;
    Context appContext;
    EffectResources.RefreshListener refreshAll;
    ThumbnailAdapter filterAdapter;
    /**
     * Blurred copy of sourceBitmap built by prepareTiltMask and freed by recycleTiltMask; it is
     * rebuilt whenever it is null or recycled.
     */
    Bitmap tiltMask;
    /**
     * Mutable ARGB_8888 copy of the source that every render draws into and reuses;
     * setSourceBitmap nulls it so the next render allocates one at the new size.
     */
    Bitmap previewBitmap;
    EffectResources.ReadyListener readyListener;
    /**
     * The last task started; startTask checks its status so only one render runs at a time.
     */
    ImageTask imageTask;
    LightFilterHelper filterHelper;
    EffectChangeListener changeListener;
    AdjustmentListener adjustListener;
    ThumbnailAdapter overlayAdapter;
    /**
     * Undo snapshot: myClickHandler copies effectParams into it before every button except cancel,
     * and revertEffectParams copies it back.
     */
    EffectParameters history = new EffectParameters();
    LinearLayout.LayoutParams hintLayoutParams;
    /**
     * Length of stats: contrast, saturation, brightness and temperature, in the order measureStats
     * writes them.
     */
    int statCount = 4;
    SeekBar seekBar;
    Rect textRect = new Rect();
    /**
     * Cached measurement of the source; statsReady decides whether autoSetParameters has to
     * measure again.
     */
    float[] stats;
    Activity activity;
    TextView currentLabel;
    /**
     * Adjustment page index from 0 to 13, kept by setCurrentAdjustment until the view exists.
     */
    int currentAdjustment = 0;

    static {
        initFailed = false;
        try {
            initFailed = false;
        } catch (Exception e) {
            initFailed = true;
        }
    }

    /**
     * Each applyEffectN wrapper only forwards its number to applyMatrixEffect, which reads row N -
     * 2 of effectMatrices; applyEffectById picks the wrapper from the fx number.
     */
    private static void applyEffect26(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 26);
    }

    private static void applyEffect27(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 27);
    }

    private static void applyEffect2(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 2);
    }

    private static void applyEffect3(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 3);
    }

    private static void applyEffect4(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 4);
    }

    private static void applyEffect5(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 5);
    }

    private static void applyEffect6(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 6);
    }

    private static void applyEffect7(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 7);
    }

    private static void applyEffect8(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 8);
    }

    private static void applyEffect9(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 9);
    }

    /**
     * Colour matrices of fx items 3 to 33, indexed by effect number - 2 (applyEffect2 is row 0).
     * Each row holds the red, green and blue rows of a ColorMatrix: four weights of R, G, B and A,
     * then an offset on the 0..255 scale. Alpha passes through unchanged.
     */
    private static final float[][] effectMatrices = {
        // fx 3, applyEffect2: hue turned 120 degrees
        {0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0},
        // fx 4, applyEffect3: hue turned 240 degrees
        {0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0},
        // fx 5, applyEffect4: red and blue swapped
        {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0},
        // fx 6, applyEffect5: red and green swapped
        {0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0},
        // fx 7, applyEffect6: green and blue swapped
        {1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0},
        // fx 8, applyEffect7: warm
        {1.2f, 0, 0, 0, 12, 0, 1.05f, 0, 0, 4, 0, 0, 0.8f, 0, 0},
        // fx 9, applyEffect8: cool
        {0.8f, 0, 0, 0, 0, 0, 1.05f, 0, 0, 4, 0, 0, 1.2f, 0, 12},
        // fx 10, applyEffect9: faded
        {0.7f, 0, 0, 0, 60, 0, 0.7f, 0, 0, 60, 0, 0, 0.7f, 0, 60},
        // fx 11, applyEffect10: high contrast
        {1.6f, 0, 0, 0, -76.8f, 0, 1.6f, 0, 0, -76.8f, 0, 0, 1.6f, 0, -76.8f},
        // fx 12, applyEffect11: inverted
        {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255},
        // fx 13, applyEffect12: duotone navy to yellow
        {0.276f, 0.541f, 0.105f, 0, 20, 0.235f, 0.46f, 0.089f, 0, 30, 0.035f, 0.069f, 0.013f, 0, 90},
        // fx 14, applyEffect13: duotone purple to orange
        {0.229f, 0.449f, 0.087f, 0, 60, 0.199f, 0.391f, 0.076f, 0, 0, -0.047f, -0.092f, -0.018f, 0, 80},
        // fx 15, applyEffect14: duotone teal to pink
        {0.299f, 0.587f, 0.114f, 0, 0, 0.152f, 0.299f, 0.058f, 0, 60, 0.152f, 0.299f, 0.058f, 0, 70},
        // fx 16, applyEffect15: vivid
        {1.63f, -0.572f, -0.058f, 0, 0, -0.17f, 1.228f, -0.058f, 0, 0, -0.17f, -0.572f, 1.742f, 0, 0},
        // fx 17, applyEffect16: muted
        {0.528f, 0.429f, 0.043f, 0, 0, 0.128f, 0.829f, 0.043f, 0, 0, 0.128f, 0.429f, 0.443f, 0, 0},
        // fx 18, applyEffect17: overexposed
        {1.3f, 0, 0, 0, 20, 0, 1.3f, 0, 0, 20, 0, 0, 1.3f, 0, 20},
        // fx 19, applyEffect18: underexposed
        {0.6f, 0, 0, 0, 0, 0, 0.6f, 0, 0, 0, 0, 0, 0.6f, 0, 0},
        // fx 20, applyEffect19: red monochrome
        {0.276f, 0.541f, 0.105f, 0, 20, 0.152f, 0.299f, 0.058f, 0, 0, 0.129f, 0.253f, 0.049f, 0, 0},
        // fx 21, applyEffect20: cyan monochrome
        {0.094f, 0.184f, 0.036f, 0, 0, 0.258f, 0.506f, 0.098f, 0, 10, 0.276f, 0.541f, 0.105f, 0, 20},
        // fx 22, applyEffect21: green film
        {0.9f, 0, 0, 0, 0, 0.05f, 1.1f, 0.05f, 0, 8, 0, 0, 0.8f, 0, 10},
        // fx 23, applyEffect22: magenta tint
        {1.1f, 0, 0, 0, 10, 0, 0.8f, 0, 0, 0, 0, 0, 1.1f, 0, 10},
        // fx 24, applyEffect23: infrared
        {-0.3f, 1.2f, 0.1f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0},
        // fx 25, applyEffect24: inverted gray
        {-0.299f, -0.587f, -0.114f, 0, 255, -0.299f, -0.587f, -0.114f, 0, 255, -0.299f, -0.587f, -0.114f, 0, 255},
        // fx 26, applyEffect25: warm high contrast
        {1.54f, 0, 0, 0, -56.32f, 0, 1.4f, 0, 0, -51.2f, 0, 0, 1.19f, 0, -43.52f},
        // fx 27, applyEffect26: cross processed
        {1.1f, 0, 0, 0, -10, 0, 1.2f, 0, 0, -20, 0, 0, 0.7f, 0, 40},
        // fx 28, applyEffect27: bleach bypass
        {0.788f, 0.465f, 0.047f, 0, -38.4f, 0.138f, 1.115f, 0.047f, 0, -38.4f, 0.138f, 0.465f, 0.697f, 0, -38.4f},
        // fx 29, applyEffect28: golden
        {1, 0, 0, 0, 40, 0, 0.9f, 0, 0, 20, 0, 0, 0.5f, 0, 0},
        // fx 30, applyEffect29: night vision
        {0.047f, 0.092f, 0.018f, 0, 0, 0.276f, 0.541f, 0.105f, 0, 20, 0.047f, 0.092f, 0.018f, 0, 0},
        // fx 31, applyEffect30: blue shadows, warm lights
        {1.15f, 0, 0, 0, -10, 0, 1, 0, 0, 0, 0, 0, 0.75f, 0, 50},
        // fx 32, applyEffect31: pastel
        {0.742f, -0.129f, -0.013f, 0, 100, -0.038f, 0.651f, -0.013f, 0, 100, -0.038f, -0.129f, 0.767f, 0, 100},
        // fx 33, applyEffect32: purple haze
        {0.9f, 0, 0.2f, 0, 20, 0, 0.7f, 0, 0, 0, 0.2f, 0, 0.9f, 0, 40}
    };

    /**
     * Draws the bitmap onto itself through the colour matrix of the given effect number (2 to 32),
     * the way applySepia does, so the bitmap must be mutable.
     */
    private static void applyMatrixEffect(Bitmap bitmap, int effect) {
        // Effect 2 reads row 0 and effect 32 reads row 30, the last row; any number outside 2 to
        // 32 throws ArrayIndexOutOfBoundsException.
        float[] rgb = effectMatrices[effect - 2];
        // The 15 stored values fill the red, green and blue rows of the 4x5 colour matrix; the
        // alpha row starts as zeros.
        float[] matrix = new float[20];
        System.arraycopy(rgb, 0, matrix, 0, 15);
        // Index 18 is the alpha row's weight on source alpha; without this 1 every output pixel
        // would get alpha 0 and turn fully transparent.
        matrix[18] = 1;
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Canvas needs a mutable bitmap and throws IllegalStateException otherwise; drawing the
        // bitmap onto itself replaces each pixel with its filtered colour.
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(bitmap, 0, 0, paint);
    }

    /**
     * Applies the designated effect by index number
     */
    public static void applyEffectById(int index, Bitmap bitmap) {

        // fx numbers of 34 or more drop to 0, which after the decrement below matches no branch
        // and leaves the bitmap as it is.
        if (index >= 34) {
            index = 0;
        }

        index--;//Reduce all display number by 1 to bring it 0 based

        // On API level 7 the method returns before drawing anything.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }

        // Traces: fx 0 becomes -1 and does nothing, fx 1 becomes 0 and is grayscale, fx 3 becomes
        // 2 and uses matrix row 0, fx 33 becomes 32 and uses row 30. Values below 0 match no
        // branch either.
        if (index == -1) {

        } else if (index == 0) {
            // Grayscale and sepia draw through the static paints, so initPaints has to have run
            // first.
            applyGrayscale(bitmap);

        } else if (index == 1) {
            applySepia(bitmap);
        } else if (index == 2) {
            applyEffect2(bitmap);
        } else if (index == 3) {
            applyEffect3(bitmap);
        } else if (index == 4) {
            applyEffect4(bitmap);
        } else if (index == 5) {
            applyEffect5(bitmap);
        } else if (index == 6) {
            applyEffect6(bitmap);
        } else if (index == 7) {
            applyEffect7(bitmap);
        } else if (index == 8) {
            applyEffect8(bitmap);
        } else if (index == 9) {
            applyEffect9(bitmap);
        } else if (index == 10) {
            applyEffect10(bitmap);
        } else if (index == 11) {
            applyEffect11(bitmap);
        } else if (index == 12) {
            applyEffect12(bitmap);
        } else if (index == 13) {
            applyEffect13(bitmap);
        } else if (index == 14) {
            applyEffect14(bitmap);
        } else if (index == 15) {
            applyEffect15(bitmap);
        } else if (index == 16) {
            applyEffect16(bitmap);
        } else if (index == 17) {
            applyEffect17(bitmap);
        } else if (index == 18) {
            applyEffect18(bitmap);
        } else if (index == 19) {
            applyEffect19(bitmap);
        } else if (index == 20) {
            applyEffect20(bitmap);
        } else if (index == 21) {
            applyEffect21(bitmap);
        } else if (index == 22) {
            applyEffect22(bitmap);
        } else if (index == 23) {
            applyEffect23(bitmap);
        } else if (index == 24) {
            applyEffect24(bitmap);
        } else if (index == 25) {
            applyEffect25(bitmap);
        } else if (index == 26) {
            applyEffect26(bitmap);
        } else if (index == 27) {
            applyEffect27(bitmap);
        } else if (index == 28) {
            applyEffect28(bitmap);
        } else if (index == 29) {
            applyEffect29(bitmap);
        } else if (index == 30) {
            applyEffect30(bitmap);
        } else if (index == 31) {
            applyEffect31(bitmap);
        } else if (index == 32) {
            applyEffect32(bitmap);
        }

    }

    /**
     * Uses the same numbering as applyEffectById: 1 grayscale, 2 sepia, 3 to 33 the matrix rows.
     */
    public static void applyEffectLevel(Bitmap bitmap, int level) {
        // level is an fx number, so effectIndex picks from the same list as filterIndex.
        applyEffectById(level, bitmap);
    }

    /**
     * Fills stats with contrast (twice the standard deviation of luminance), saturation (mean HSV
     * saturation), brightness (mean luminance) and temperature (red sum over blue sum, 1 for
     * neutral), each of the first three on a 0..1 scale. The picture is read one row at a time.
     */
    public static void measureStats(Bitmap b, float[] stats) {
        // Reads pixels through getPixels, so the bitmap's config doesn't matter and it doesn't
        // need to be mutable.
        int w = b.getWidth();
        int h = b.getHeight();
        // One row buffer of w ints instead of w * h keeps memory small on large pictures.
        int[] row = new int[w];
        double lumSum = 0;
        double lumSquares = 0;
        double satSum = 0;
        double redSum = 0;
        double blueSum = 0;
        for (int y = 0; y < h; y++) {
            b.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                // Alpha is dropped; only the three colour channels are measured.
                int red = (row[x] >> 16) & 0xff;
                int green = (row[x] >> 8) & 0xff;
                int blue = row[x] & 0xff;
                // Rec. 601 luma weights, scaled to 0..1: white gives 1.0 and pure red (255, 0, 0)
                // gives 0.299.
                double lum = (0.299 * red + 0.587 * green + 0.114 * blue) / 255;
                lumSum += lum;
                lumSquares += lum * lum;
                int max = Math.max(red, Math.max(green, blue));
                // Black pixels add no saturation, which avoids dividing by zero, but they still
                // count in the mean. Example: (200, 100, 50) adds (200 - 50) / 200 = 0.75.
                if (max > 0) {
                    satSum += (max - Math.min(red, Math.min(green, blue))) / (double) max;
                }
                redSum += red;
                blueSum += blue;
            }
        }
        // Counting in double keeps w * h from overflowing int on very large bitmaps.
        double count = (double) w * h;
        double mean = lumSum / count;
        // Variance as mean of squares minus squared mean, clamped at 0 because rounding can push
        // it just below zero, then doubled standard deviation. Example: half black and half white
        // pixels give mean 0.5, variance 0.25 and a contrast of 1.0.
        stats[0] = (float) (2 * Math.sqrt(Math.max(0, lumSquares / count - mean * mean)));
        stats[1] = (float) (satSum / count);
        stats[2] = (float) mean;
        // One added to each pixel's red and blue keeps a picture without blue finite.
        stats[3] = (float) ((redSum + count) / (blueSum + count));
    }

    /**
     * Builds both shared paints; each call replaces the earlier ones. The sepia rows add up to
     * more than 1, so light colours clip: white (255, 255, 255) maps to red 344 and green 307,
     * both clamped to 255, and blue about 239.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        final float sr = .393f;
        final float sg = .769f;
        final float sb = .189f;

        float[] sepiaMatrix = new float[]{

                sr, sg, sb, 0, 0,

                .349f, .686f, .168f, 0, 0,

                .272f, .534f, .131f, 0, 0,

                0, 0, 0, 1f, 0,

                0, 0, 0, 0, 1f

        };

        ColorMatrix sepia = new ColorMatrix();

        sepia.set(sepiaMatrix);

        ColorMatrixColorFilter sepiaFilter = new ColorMatrixColorFilter(sepia);

        sepiaPaint.setColorFilter(sepiaFilter);

        grayscalePaint = new Paint();
        ColorMatrix desat = new ColorMatrix();
        // Saturation 0 maps every channel to the same luminance, giving gray.
        desat.setSaturation(0);

        ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(desat);

        grayscalePaint.setColorFilter(grayscaleFilter);


    }


    private void initAdapters() {
        // Borders use the injected itemClickListener when one is set; otherwise they use the
        // fragment's handler, which enforces the free-item limit.
        ThumbnailAdapter.OnItemClickListener borderItemClickListener
                = new EffectFragment.BorderItemClickListener();

        if (itemClickListener != null) {
            borderItemClickListener = itemClickListener;
        }

        // The four adapters share colours, maxSize and thumbnail size. Each pairs a click
        // listener, which commits all four selections and renders, with a select listener, which
        // writes only its own index into effectParams.
        borderAdapter = new ThumbnailAdapter(EffectResources.frameThumbs, borderItemClickListener,
                R.color.item_view_flipper_background_no_alpha,
                R.color.red_main, maxSize, EffectResources.getThumbnailSize(activity));

        borderAdapter.setOnItemSelectedListener(new BorderSelectListener());


        textureAdapter = new ThumbnailAdapter(EffectResources.textureThumbs,
                new TextureItemClickListener(),
                R.color.item_view_flipper_background_no_alpha,
                R.color.red_main, maxSize, EffectResources.getThumbnailSize(activity));

        textureAdapter.setOnItemSelectedListener(new TextureSelectListener());

        overlayAdapter = new ThumbnailAdapter(EffectResources.lightThumbs,
                new OverlayItemClickListener(),
                R.color.item_view_flipper_background_no_alpha,
                R.color.red_main, maxSize, EffectResources.getThumbnailSize(activity));

        overlayAdapter.setOnItemSelectedListener(new OverlaySelectListener());


        filterAdapter = new ThumbnailAdapter(EffectResources.filterThumbs,
                new FilterItemClickListener(),
                R.color.item_view_flipper_background_no_alpha,
                R.color.red_main, maxSize, EffectResources.getThumbnailSize(activity));
        filterAdapter.setOnItemSelectedListener(new FilterSelectListener());


        // getView() must already return the inflated layout, which is why this runs from
        // onActivityCreated and not earlier.
        RecyclerView borderView = (RecyclerView) getView()
                .findViewById(R.id.border_RecyclerView);

        // Every list gets its own LinearLayoutManager, since RecyclerView refuses a layout manager
        // that is already attached to another view.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(appContext);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        borderView.setLayoutManager(layoutManager);

        borderView.setAdapter(borderAdapter);
        borderView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView textureView = (RecyclerView) getView()
                .findViewById(R.id.texture_RecyclerView);

        LinearLayoutManager textureLayoutManager
                = new LinearLayoutManager(appContext);

        textureLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureView.setLayoutManager(textureLayoutManager);
        textureView.setAdapter(textureAdapter);
        textureView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayView = (RecyclerView) getView()
                .findViewById(R.id.overlay_RecyclerView);

        LinearLayoutManager overlayLayoutManager
                = new LinearLayoutManager(appContext);

        overlayLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayView.setLayoutManager(overlayLayoutManager);
        overlayView.setAdapter(overlayAdapter);
        overlayView.setItemAnimator(new DefaultItemAnimator());


        RecyclerView filterView = (RecyclerView) getView()
                .findViewById(R.id.filter_RecyclerView);

        LinearLayoutManager filterLayoutManager
                = new LinearLayoutManager(appContext);

        filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterView.setLayoutManager(filterLayoutManager);
        filterView.setAdapter(filterAdapter);
        filterView.setItemAnimator(new DefaultItemAnimator());

        //Previously set parameters will be reflected in the ui
        textureAdapter.setSelectedPosition(effectParams.textureIndex);
        borderAdapter.setSelectedPosition(effectParams.frameIndex);

        overlayAdapter.setSelectedPosition(effectParams.lightIndex);

        // A stored filter index the list can't show, such as 40 on a list of 35 items, falls back
        // to 0, which applyEffectById treats as no filter.
        if (effectParams.filterIndex >= filterAdapter.getItemCount()) {
            effectParams.filterIndex = 0;
        }
        filterAdapter.setSelectedPosition(effectParams.filterIndex);

    }

    private void revertEffectParams() {
        // Only acts when the live values differ from the snapshot, so backing out without changes
        // starts no render.
        if (effectParams.differsFrom(history)) {
            effectParams.copyFrom(history);

            textureAdapter.setSelectedPosition(effectParams.textureIndex);
            borderAdapter.setSelectedPosition(effectParams.frameIndex);

            // An injected frame listener draws frames itself, so it is told the restored frame
            // index.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(effectParams.frameIndex);
            }

            overlayAdapter.setSelectedPosition(effectParams.lightIndex);

            if (effectParams.filterIndex >= filterAdapter.getItemCount()) {
                effectParams.filterIndex = 0;
            }
            filterAdapter.setSelectedPosition(effectParams.filterIndex);

            // Renders the preview again with the restored values.
            startTask();
        }

    }

    private void popTiltFragment() {
        // commit is asynchronous, so the tilt fragment is still attached for a moment after this
        // returns.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(tiltFragment);
        transaction.commit();
    }

    /**
     * Effect 18 is the blur: its radius is level times a fortieth of the longer side (at least 1),
     * so level 1 on a 1000 px picture blurs with radius 25. Other effect numbers do nothing.
     */
    private static void applyEffectPass(Bitmap bitmap, int effect, float level) {
        // Example: level 1 on a 1000 x 800 picture gives 1 x 1000 / 40 = 25; the max with 1 keeps
        // tiny levels from yielding radius 0.
        if (effect == 18) {
            int radius = Math.max(1, Math.round(level
                    * Math.max(bitmap.getWidth(), bitmap.getHeight()) / 40f));
            // BlurHelper returns a separate blurred bitmap, created per call here rather than
            // taken from the blurHelper field; it is drawn back over the input and then freed, so
            // only the input survives.
            Bitmap blurred = new BlurHelper().blur(null, bitmap, radius);
            Canvas c = new Canvas(bitmap);
            c.drawBitmap(blurred, 0, 0, null);
            blurred.recycle();
        }
    }

    /**
     * Levels as EffectParameters gives them: brightness, contrast, temperature and tint -50..50
     * (0 neutral; positive tint is magenta), saturation 0..2 (1 neutral), sharpen 0..1 and tone
     * -1..1 (0 neutral). Colour changes go through one ColorMatrix; sharpen and tone through one
     * pixel loop. Positive tone blends each channel towards the curve 3x^2 - 2x^3, which lifts
     * highlights and deepens shadows by up to about 25 levels; negative tone moves the other way.
     */
    private static void applyColorAdjustments(Bitmap bitmap, int brightness, int contrast, int temperature,
                                              float saturation, int tint, float sharpen, float tone) {

        // Skips the colour pass when every value is neutral, saving a full-bitmap draw.
        if (brightness != 0 || contrast != 0 || temperature != 0 || saturation != 1.0f || tint != 0) {
            ColorMatrix colors = new ColorMatrix();
            // Saturation is set first; postConcat applies each later matrix after the ones already
            // present, so contrast and temperature act on the desaturated colours.
            colors.setSaturation(saturation);
            // Contrast scales around mid gray, 0.5 to 1.5; brightness shifts by up to 100 levels.
            float scale = 1 + contrast / 100f;
            // Example: contrast 50 gives scale 1.5 and shift 128 x (1 - 1.5) = -64, so 128 stays
            // 128 and 200 becomes 236; brightness 50 then adds another 100 before clamping.
            float shift = 128 * (1 - scale) + 2 * brightness;
            colors.postConcat(new ColorMatrix(new float[]{
                    scale, 0, 0, 0, shift,
                    0, scale, 0, 0, shift,
                    0, 0, scale, 0, shift,
                    0, 0, 0, 1, 0}));
            // Warmer raises red and lowers blue; magenta tint lowers green.
            colors.postConcat(new ColorMatrix(new float[]{
                    1 + temperature / 150f, 0, 0, 0, 0,
                    0, 1 - tint / 150f, 0, 0, 0,
                    0, 0, 1 - temperature / 150f, 0, 0,
                    0, 0, 0, 1, 0}));
            // Example: temperature 50 scales red by 1 + 50 / 150 = 1.333 and blue by 0.667; tint
            // 50 scales green by 0.667.
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colors));
            Canvas c = new Canvas(bitmap);
            c.drawBitmap(bitmap, 0, 0, paint);
        }

        // Sharpen reads neighbouring pixels, which a colour matrix cannot do, so sharpen and tone
        // run on an int array.
        if (sharpen > 0 || tone != 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Needs 4 bytes per pixel, or 8 when sharpening because out is a second array.
            int[] src = new int[w * h];
            bitmap.getPixels(src, 0, w, 0, 0, w, h);
            // Sharpening has to read untouched neighbours from src, so it writes to its own array;
            // tone alone works per pixel and writes straight back into src.
            int[] out = sharpen > 0 ? new int[w * h] : src;
            // Lookup table built once per call. Example with tone 1: v = 64 gives x = 0.251 and
            // curve value 0.157, so 40; v = 191 maps to 215. For any tone from -1 to 1 the table
            // stays within 0..255.
            int[] curve = new int[256];
            for (int v = 0; v < 256; v++) {
                float x = v / 255f;
                curve[v] = Math.round(255 * (x + tone * (x * x * (3 - 2 * x) - x)));
            }
            for (int y = 0; y < h; y++) {
                // At the edges the pixel itself stands in for the missing neighbour, so indexes
                // stay in range and the edge term there is smaller.
                int up = (y > 0 ? y - 1 : y) * w;
                int down = (y < h - 1 ? y + 1 : y) * w;
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    int left = x > 0 ? i - 1 : i;
                    int right = x < w - 1 ? i + 1 : i;
                    int pixel = src[i];
                    // Alpha is kept unchanged; the inner loop handles blue, green and red at
                    // shifts 0, 8 and 16.
                    int result = pixel & 0xff000000;
                    for (int shiftBits = 0; shiftBits < 24; shiftBits += 8) {
                        int v = (pixel >> shiftBits) & 0xff;
                        if (sharpen > 0) {
                            // Adds sharpen times the difference from the four neighbours.
                            int edge = 4 * v - ((src[up + x] >> shiftBits) & 0xff)
                                    - ((src[down + x] >> shiftBits) & 0xff)
                                    - ((src[left] >> shiftBits) & 0xff)
                                    - ((src[right] >> shiftBits) & 0xff);
                            // Example with sharpen 0.5: v = 100 with four neighbours of 80 gives
                            // edge 400 - 320 = 80 and v = 140. The clamp keeps v a valid index
                            // into curve.
                            v = Math.min(255, Math.max(0, v + Math.round(sharpen * edge)));
                        }
                        // Tone is applied after sharpening; since curve values stay in 0..255,
                        // each result fits its 8 bits without spilling into the next channel.
                        result |= curve[v] << shiftBits;
                    }
                    out[i] = result;
                }
            }
            // Writes the whole processed image back in one call.
            bitmap.setPixels(out, 0, w, 0, 0, w, h);
        }
    }

    private static Bitmap mergeBitmaps(Bitmap overlay, Bitmap bitmap, int blendingMode) {
        return null;
    }

    /**
     * Needs a mutable bitmap and the sepiaPaint built by initPaints.
     */
    private static void applySepia(Bitmap bitmap) {

        Canvas c = new Canvas(bitmap);

        c.drawBitmap(bitmap, 0, 0, sepiaPaint);
    }

    static int blendTypeFor(int overlayIndex) {
        return 0;
    }

    private static void applyGrayscale(Bitmap bitmap) {
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(bitmap, 0, 0, grayscalePaint);

    }

    private static void applyEffect10(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 10);
    }

    /**
     * Light index 2 gives mode 2, which blendBitmaps draws with no transfer mode, a plain draw
     * over the picture; every other index gives 1, drawn as SCREEN.
     */
    static int blendModeFor(int overlayIndex) {
        return overlayIndex != 2 ? 1 : 2;
    }

    private static void applyEffect11(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 11);
    }

    private static void applyEffect12(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 12);
    }

    private static void applyEffect13(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 13);
    }

    private void setAdjustLabel(int buttonIndex) {

        // The lookups run once and are then cached, so the first call needs the view to exist.
        if (adjustButtons == null) {
            adjustButtons = new Button[14];
            adjustButtons[0] = (Button) getView().findViewById(R.id.button_fx);

            adjustButtons[1] = (Button) getView().findViewById(R.id.button_frame);

            adjustButtons[2] = (Button) getView().findViewById(R.id.button_light);

            adjustButtons[3] = (Button) getView().findViewById(R.id.button_texture);

            adjustButtons[4] = (Button) getView().findViewById(R.id.button_brightness);

            adjustButtons[6] = (Button) getView().findViewById(R.id.button_contrast);
            adjustButtons[5] = (Button) getView().findViewById(R.id.button_temperature);

            adjustButtons[7] = (Button) getView().findViewById(R.id.button_saturation);

            adjustButtons[8] = (Button) getView().findViewById(R.id.button_tint);

            adjustButtons[9] = (Button) getView().findViewById(R.id.button_sharpen);

            adjustButtons[10] = (Button) getView().findViewById(R.id.button_blur);

            adjustButtons[11] = (Button) getView().findViewById(R.id.button_highlights);

            adjustButtons[12] = (Button) getView().findViewById(R.id.button_shadows);
            adjustButtons[13] = (Button) getView().findViewById(R.id.button_tilt_shift);

        }

        // -1, passed for tilt shift, leaves the label as it is.
        if (buttonIndex >= 0) {
            currentLabel.setText(adjustButtons[buttonIndex].getText());
        }

    }

    private static void applyEffect28(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 28);
    }

    private static void applyEffect29(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 29);
    }

    private static void applyEffect30(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 30);
    }

    private static void applyEffect31(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 31);
    }

    private static void applyEffect32(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 32);
    }

    private static void applyEffect17(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 17);
    }

    private static void applyEffect19(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 19);
    }

    private static void applyEffect20(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 20);
    }

    private static void applyEffect21(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 21);
    }

    private static void applyEffect22(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 22);
    }

    private static void applyEffect23(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 23);
    }

    private static void applyEffect24(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 24);
    }

    private static void applyEffect25(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 25);
    }

    private static void applyEffect14(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 14);
    }

    private static void applyEffect15(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 15);
    }

    private static void applyEffect16(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 16);
    }

    private static void applyEffect18(Bitmap bitmap) {
        applyMatrixEffect(bitmap, 18);
    }

    public boolean onBackPressedHandled() {


        // Returns false, leaving back to the caller, unless an adjustment is open on child 0; then
        // the edits since the last snapshot are undone and the resting page comes back.
        if (viewSwitcher.getDisplayedChild() != 0) {
            return false;
        }

        revertEffectParams();
        viewSwitcher.setDisplayedChild(1);


        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {


        // Read as a dimension in pixels and truncated to int.
        thumbSize = (int) getResources()
                .getDimension(R.dimen.lib_thumb_save_size);

        View view = inflater.inflate(R.layout.horizontal_fragment_effect,
                container, false);

        LinearLayout navigationBar = (LinearLayout) view
                .findViewById(R.id.ll_fragment_effect_navigation);

        // Uses the value given to setShowNavigation before the view was created.
        if (showNavigation) {
            navigationBar.setVisibility(View.VISIBLE);
        } else {
            navigationBar.setVisibility(View.GONE);

        }

        return view;
    }


    public void setEffectParams(int brightness, int saturation, int contrast,
                                int temperature) {
        // Arguments arrive as brightness, saturation, contrast, temperature, the order
        // autoSetParameters passes them in; tint is set to 50 as well, and updateUi then refreshes
        // the seek bar, the lists and the preview.
        effectParams.setBrightness(brightness);
        effectParams.setContrast(contrast);
        effectParams.setSaturation(saturation);
        effectParams.setTemperature(temperature);
        effectParams.setTint(50);

        updateUi();


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Sets the context fields as soon as the fragment is attached, so code that runs before
        // onActivityCreated already has them; onActivityCreated sets them again.
        appContext = getActivity();
        this.activity = getActivity();

    }

    public void setSourceBitmap(Bitmap bitmap) {
        // Replacing the source drops previewBitmap, since it is drawn at the old size; tiltMask is
        // left alone here and cleared through recycleTiltMask.
        sourceBitmap = bitmap;
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        previewBitmap = null;
    }

    /**
     * Draws the selected frame over the bitmap
     */
    public synchronized void applyOverlayTexture(Bitmap bitmap, int overlaySelection,
                                                 boolean isFrame) {

        // Selection 0 means no frame. Selections at or past frames.length are ignored, as is any
        // call while isAdded() is false.
        if (!isAdded() || overlaySelection == 0 || EffectResources.frames.length <= overlaySelection) {
            // Also skipped while the fragment is not added, since getResources needs an attached
            // activity.
            return;
        }


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (blendTypeFor(overlaySelection) == 1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }


        Matrix mat = new Matrix();
        Bitmap b;

        // With isFrame the resource listed in frameThumbs is drawn, otherwise the one in frames;
        // applyOverlayPass passes false.
        if (isFrame) {
            b = BitmapFactory.decodeResource(getResources(),
                    EffectResources.frameThumbs[overlaySelection]);

        } else {

            b = BitmapFactory.decodeResource(getResources(),
                    EffectResources.frames[overlaySelection]);

        }

        // Each axis is scaled on its own to cover the whole bitmap, so proportions can change.
        // Example: a 500 x 500 frame on a 1000 x 750 picture is scaled 2 by 1.5.
        float scaleX = (float) bitmap.getWidth() / (float) b.getWidth();
        float scaleY = (float) bitmap.getHeight() / (float) b.getHeight();
        mat.reset();

        Canvas c = new Canvas(bitmap);
        mat.postScale(scaleX, scaleY);

        c.drawBitmap(b, mat, paint);

        // The decoded frame is freed right after drawing; only the target bitmap keeps the result.
        if (b != null && bitmap != b) {
            b.recycle();


        }

    }

    @SuppressLint("NewApi")
    public void blendBitmaps(Bitmap top, Bitmap bottom, int blendMode) {
        // Draws top stretched over the whole of bottom and changes bottom in place. Mode 0 is
        // OVERLAY, mode 2 a plain draw, and any other value SCREEN.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Bitmap filtering smooths the stretched gradient.
        paint.setFilterBitmap(true);

        PorterDuff.Mode blendingMode = PorterDuff.Mode.SCREEN;

        // PorterDuff.Mode.OVERLAY exists from API 11, hence the lint suppression; the callers
        // reach this path on older versions only through the SDK checks in applyOverlayPass.
        if (blendMode == 0) {
            blendingMode = PorterDuff.Mode.OVERLAY;
        }

        PorterDuffXfermode pdMode = new PorterDuffXfermode(blendingMode);

        if (blendMode == 2) {
            pdMode = null;
        }

        paint.setXfermode(pdMode);

        Matrix mat = new Matrix();
        float scaleX = (float) bottom.getWidth() / (float) top.getWidth();
        float scaleY = (float) bottom.getHeight() / (float) top.getHeight();
        mat.reset();

        Canvas c = new Canvas(bottom);
        mat.postScale(scaleX, scaleY);
        c.drawBitmap(top, mat, paint);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initFailed is false unless the static block's try failed.
        if (initFailed) {
            EffectResources.handleLoadFailure(getActivity());
        }


        progressDialog = null;

    }

    public void setBitmapReadyListener(EffectFragment.OnBitmapReadyListener
                                               bitmapReadyListener) {
        this.bitmapReadyListener = bitmapReadyListener;
    }

    public void setChangeListener(EffectChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setAdjustListener(AdjustmentListener adjustListener) {
        this.adjustListener = adjustListener;
    }

    public void setParameters(EffectParameters parameters) {

        // Copies into the existing effectParams, so this has to run after onActivityCreated has
        // created it.
        effectParams.copyFrom(parameters);


        // Refreshes the seek bar and the lists, then renders.
        updateUi();

    }

    public void setShowNavigation(boolean showNavigation) {
        this.showNavigation = showNavigation;
    }

    public boolean handleBackPressed() {
        boolean result = true;


        // A visible tilt editor is cancelled and removed, and back counts as handled; otherwise
        // the decision goes to onBackPressedHandled.
        if (tiltFragment != null && tiltFragment.isVisible()) {
            tiltFragment.notifyCancel();
            popTiltFragment();
        } else {
            result = onBackPressedHandled();
        }


        return result;
    }

    public int currentPage() {
        // Returns -1 until onActivityCreated has assigned the container.
        if (controlContainer != null) {
            return controlContainer.getDisplayedChild();
        } else {
            return -1;
        }

    }

    void updateSeekBar() {
        // 50 is used when adjustmentType is outside 0 to 8.
        int progress = 50;

        // Types 0 to 8 are brightness, contrast, temperature, saturation, tint, sharpen, blur,
        // highlights and shadows, the same mapping the seek bar listener writes back.
        if (effectParams.adjustmentType == 0) {
            progress = effectParams.getBrightness();
        } else if (effectParams.adjustmentType == 1) {
            progress = effectParams.getContrast();
        } else if (effectParams.adjustmentType == 2) {
            progress = effectParams.getTemperature();
        } else if (effectParams.adjustmentType == 3) {
            progress = effectParams.saturation;
        } else if (effectParams.adjustmentType == 4) {
            progress = effectParams.getTint();
        } else if (effectParams.adjustmentType == 5) {
            progress = effectParams.getSharpen();
        } else if (effectParams.adjustmentType == 6) {
            progress = effectParams.getBlur();
        } else if (effectParams.adjustmentType == 7) {
            progress = effectParams.getHighlights();
        } else if (effectParams.adjustmentType == 8) {
            progress = effectParams.getShadows();
        }

        // setProgress calls onProgressChanged when the value changes, so the listener writes this
        // value back into effectParams and moves the hint.
        seekBar.setProgress(progress);

    }

    public void refreshPreview() {
        startTask();
    }

    public void resetNavigation() {


        // Restores the snapshot and renders only if something changed.
        revertEffectParams();

        viewSwitcher.setDisplayedChild(1);
    }

    public void applyCurrentEffect() {

        // Keeps the current values by making them the new undo snapshot.
        history.copyFrom(effectParams);

        viewSwitcher.setDisplayedChild(1);

    }

    void onProRequired() {

        if (proGate != null) {
            proGate.onProRequested();
        } else {
            //No gate
            Toast toast = Toast.makeText(appContext,
                    getString(R.string.buy_pro),
                    Toast.LENGTH_LONG);
            // The toast is centred, with half of its default offsets.
            toast.setGravity(Gravity.CENTER,
                    toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }

    }

    void resetFilter() {
        // Resets every parameter, then refreshes the seek bar, the lists and the preview.
        effectParams.reset();
        updateUi();
    }

    void resetAndRefresh() {
        // Like resetFilter, but the preview is not rendered again.
        effectParams.reset();


        syncAdapters();

        updateSeekBar();
    }

    /**
     * After changing effect parameters, this method must be used to refresh the ui
     */
    void updateUi() {
        // The seek bar goes first; its listener writes the value it shows back into effectParams
        // before the lists are synced and the render starts.
        updateSeekBar();
        syncAdapters();
        startTask();
    }

    void syncAdapters() {
        textureAdapter.setSelectedPosition(effectParams.textureIndex);
        borderAdapter.setSelectedPosition(effectParams.frameIndex);

        overlayAdapter.setSelectedPosition(effectParams.lightIndex);

        filterAdapter.setSelectedPosition(effectParams.filterIndex);

    }

    void commitAdapters() {

        // Reads the highlighted position of all four lists, not only the one that was clicked,
        // then renders.
        effectParams.filterIndex = filterAdapter.getSelectedPosition();
        effectParams.frameIndex = borderAdapter.getSelectedPosition();

        effectParams.textureIndex = textureAdapter.getSelectedPosition();
        effectParams.lightIndex = overlayAdapter.getSelectedPosition();
        startTask();
    }


    public void startTask() {
        // A call made while a render runs is dropped rather than queued, so a change made
        // mid-render shows only after a later call.
        if (imageTask == null ||
                imageTask.getStatus() != BackgroundTask.Status.RUNNING) {
            imageTask = new ImageTask();

            try {
                // An exception thrown by execute is caught and dropped, and no render starts.
                imageTask.execute();
            } catch (Exception e) {
            }

        }

    }

    boolean statsReady() {
        boolean result = false;

        if (stats != null) {

            // Any entry at or below zero counts as not measured; a picture of a single flat colour
            // has contrast 0 and so is measured on every auto-set.
            for (int i = 0; i < statCount; ++i) {
                if (stats[i] <= 0) {
                    return result;
                }
            }

        } else {
            return result;
        }

        result = true;
        return result;
    }

    void autoSetParameters() {


        // Measures only when no valid stats are cached, on an ARGB_8888 copy of the source.
        if (!statsReady()) {
            stats = new float[statCount];

            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            Bitmap bb;
            int inSampleSize;
            // Chosen by pixel count: 800 x 600 = 480,000 is under 810,000 and stays full size;
            // 1600 x 1200 = 1,920,000 is under 4,000,000 and is halved; larger pictures are
            // quartered.
            if (sourceBitmap.getWidth() * sourceBitmap.getHeight() < 900 * 900) {
                inSampleSize = 1;
            } else if (sourceBitmap.getWidth() * sourceBitmap.getHeight() < 2000 * 2000) {
                inSampleSize = 2;
            } else {
                inSampleSize = 4;
            }

            if (inSampleSize > 1) {

                //For stats measuring, no need for perfection or ideal sampling!
                Bitmap image = Bitmap.createScaledBitmap(sourceBitmap,
                        width / inSampleSize, height / inSampleSize, false);


                // A scaled copy in another config is converted to ARGB_8888 and the intermediate
                // bitmap freed.
                if (image.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0) {
                    bb = image.copy(Bitmap.Config.ARGB_8888, false);
                    image.recycle();
                } else {
                    bb = image;
                }

            } else {
                // Always a copy, so recycling bb below never frees sourceBitmap.
                bb = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }


            measureStats(bb, stats);
            bb.recycle();
        }

        if (stats == null || stats.length < statCount) {
            return;
        }

        float contrast = stats[0];

        float saturation = stats[1];

        float brightness = stats[2];

        float temperature = stats[3];

        int brightnessFinal = 50;

        // Brightness from 0.46 to 0.54 counts as neutral. Example: 0.26 gives 50 + 45 x 0.24 =
        // 60.8, truncated to 60; 0.74 gives 39.
        if (brightness < 0.46 || brightness > 0.54) {

            brightnessFinal = (int) (50 + 45 * (0.5 - brightness));

        }

        int contrastFinal = 50;
        // Example: contrast 0.5 gives 50 + 20 x 0.5 = 60.
        if (contrast > 0.1) {

            contrastFinal = (int) (50 + 20 * contrast);

        }


        int saturationFinal = 50;
        if (saturation > 0.17) {

            if (brightness >= 4) {
                brightness = 1.0f;
            }

            // Example: brightness 0.5 and saturation 0.4 give 0.5 x 0.4 x 25 + 50 = 55.
            saturationFinal = (int) (brightness * saturation * 25 + 50);

        }
        // Capping the ratio at 2 keeps the temperature value at 40 or above.
        if (temperature > 2) {
            temperature = 2;
        }
        int temperatureFinal = 50;
        if (temperature < 0.90 || temperature > 1.1) {

            // Ratios from 0.90 to 1.1 count as neutral. Example: 1.3 gives 50 + 10 x (1 - 1.3) =
            // 47; 0.5 gives 55.
            temperatureFinal = (int) (50 + 10 * (1 - temperature));
        }

        setEffectParams(brightnessFinal, saturationFinal, contrastFinal, temperatureFinal);

    }

    public void prepareTiltMask(Context context) {

        // Built once per source picture; recycleTiltMask clears it when the picture changes.
        if (tiltMask == null || tiltMask.isRecycled()) {

            if (blurHelper == null) {
                blurHelper = new BlurHelper();
            }
            int widthSquared = sourceBitmap.getWidth() * sourceBitmap.getWidth();
            // The formula reduces to 15 x width / 2048. Example: 2048 px gives radius 15 and 1000
            // px gives 7.3, truncated to 7. Below about 205 px the 1.5 minimum applies, which
            // truncates to 1.
            float blurAmount = (float) Math.sqrt(widthSquared / (2048.0f * 2048.0f));
            blurAmount = blurAmount * 15;
            if (blurAmount < 1.5) {
                blurAmount = 1.5f;
            }
            tiltMask = blurHelper.blur(context,
                    sourceBitmap, (int) blurAmount);
        }

    }

    public void recycleTiltMask(Bitmap bitmap) {
        // Takes the new picture first, which also drops previewBitmap, then frees the mask built
        // from the old one so the next tilt use rebuilds it.
        setSourceBitmap(bitmap);

        if (tiltMask != null && !tiltMask.isRecycled()) {
            tiltMask.recycle();
        }

        tiltMask = null;

    }

    @SuppressLint("NewApi")
    public void blendOverlay(Bitmap bitmap, int overlaySelection,
                             boolean isFrame) {
        // Texture 0 means no texture.
        if (overlaySelection == 0 || !isAdded()) {
            return;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // SCREEN unless the texture's listed mode is multiply or overlay; overlay needs API 11, so
        // on API 10 and below an overlay texture is drawn as MULTIPLY.
        PorterDuff.Mode blendingMode = PorterDuff.Mode.SCREEN;
        if (EffectResources.textureModes[overlaySelection] == EffectResources.MODE_MULTIPLY) {
            blendingMode = PorterDuff.Mode.MULTIPLY;
        } else if (EffectResources.textureModes[overlaySelection] == EffectResources.MODE_OVERLAY
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            blendingMode = PorterDuff.Mode.OVERLAY;
        } else if (EffectResources.textureModes[overlaySelection] == EffectResources.MODE_OVERLAY
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            blendingMode = PorterDuff.Mode.MULTIPLY;
        }

        paint.setXfermode(new PorterDuffXfermode(blendingMode));

        Matrix mat = new Matrix();
        Bitmap b;

        // With isFrame the texture's thumbnail resource is drawn, otherwise the full texture;
        // applyOverlayPass passes false.
        if (isFrame) {

            b = BitmapFactory.decodeResource(getResources(),
                    EffectResources.textureThumbs[overlaySelection]);

        } else {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // When EffectResources.getMaxMemory() reports more than 1.024E07, textures decode at
            // full size; otherwise at half width and height, a quarter of the pixels.
            if (EffectResources.getMaxMemory() > 1.024E07) {
                opt.inSampleSize = 1;
            } else {
                opt.inSampleSize = 2;
            }

            b = BitmapFactory.decodeResource(getResources(),
                    EffectResources.textures[overlaySelection], opt);

        }

        // Stretched on each axis to cover the whole picture, the same way frames are.
        float scaleX = (float) bitmap.getWidth() / (float) b.getWidth();
        float scaleY = (float) bitmap.getHeight() / (float) b.getHeight();
        mat.reset();

        Canvas c = new Canvas(bitmap);
        mat.postScale(scaleX, scaleY);
        c.drawBitmap(b, mat, paint);

        // The decoded texture is freed once it has been drawn.
        if (b != null && bitmap != b) {
            b.recycle();
        }

    }

    public void setUnlocked(boolean unlocked) {
        // Static, so unlocking applies to every instance of this fragment.
        EffectResources.unlocked = unlocked;
    }

    void applyBlurStep(Bitmap displayPreview) {
        // Blur level 0.1: a picture whose longer side is 1000 px gets radius 0.1 x 1000 / 40 =
        // 2.5, rounded to 3.
        applyEffectPass(displayPreview, 18, 0.1f);
    }

    public void setCurrentAdjustment(int adjustmentIndex) {
        // Only page indexes 0 to 13 are accepted; any other value is ignored and the stored index
        // stays.
        if (adjustmentIndex < 0 || adjustmentIndex >= 14) {
            return;
        }

        this.currentAdjustment = adjustmentIndex;

        // When getView() is null the index is only stored; onActivityCreated applies it later.
        if (getView() != null) {
            applyAdjustment(currentAdjustment);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        /**
         * First try and retrieve parameters from
         * saved instance state
         */
        if (savedInstanceState != null) {
            // Parameters come from saved state first, then from the fragment arguments, and a
            // fresh instance is created last. Both bundles use the key written in onSaveInstanceState.
            effectParams = (EffectParameters)
                    savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        } else {


            //Now try to retrieve parameters from start bundle
            if (getArguments() != null) {
                effectParams
                        = (EffectParameters)
                        getArguments()
                        .getParcelable(getString(R.string.effect_parameter_bundle_name));
            }

        }

        /*
        If these were both unsuccessful, create new instance.
         */
        if (effectParams == null) {
            // effectParams is null until this point in onActivityCreated, so setters that use it
            // must not run earlier.
            effectParams = new EffectParameters();
        }


        appContext = getActivity();
        activity = getActivity();
        // Rebuilds the static grayscale and sepia paints before any render can start.
        initPaints();
        // The adapters read their starting selections from effectParams, so it has to be set above
        // first.
        initAdapters();

        viewSwitcher = (ViewSwitcher) getView()
                .findViewById(R.id.viewswitcher);

        controlContainer
                = (ViewFlipper)
                getView()
                        .findViewById(R.id.control_container);
        slideInLeft = AnimationUtils.loadAnimation(activity,
                R.anim.slide_in_left);

        slideOutLeft = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_left);

        slideInRight = AnimationUtils.loadAnimation(activity,
                R.anim.slide_in_right);

        slideOutRight = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_right);


        currentLabel = (TextView)
                getView().findViewById(R.id.lib_current_adjustmen_label);

        // applyAdjustment needs viewSwitcher, controlContainer, the animations and currentLabel,
        // all assigned above, and initializing is still true here.
        applyAdjustment(currentAdjustment);


        // The resting page is shown afterwards, whichever page applyAdjustment chose.
        viewSwitcher.setDisplayedChild(1);

        setAdjustLabel(currentAdjustment);

        if (refreshAll != null) {
            refreshAll.onRefresh();
        }

        if (readyListener != null) {
            readyListener.onReady();
        }

        // updateSeekBar and the seek listener depend on this field.
        seekBar = (SeekBar)
                getView().findViewById(R.id.seek_bar_adjustment);
        seekBar.setOnSeekBarChangeListener(seekListener);

        filterHelper = new LightFilterHelper(appContext);

        // From here on, applyAdjustment reports selections to adjustListener.
        initializing = false;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Written under the same key that onActivityCreated reads on restore.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);

        super.onSaveInstanceState(outState);

    }

    /**
     * Loads the light gradient for indexGradient as ARGB_8888, turned to match the image orientation.
     * Returns null when isAdded() is false, or when indexGradient is 0 or less or at least lights.length. The
     * caller owns the returned bitmap.
     */
    Bitmap loadLightGradient(int indexGradient) {


        // Stays null on every early return, so callers have to check for null before drawing.
        Bitmap gradientB = null;

        if (!isAdded()) {
            return gradientB;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Same memory rule as blendOverlay: full size above 1.024E07, otherwise half width and
        // height.
        if (EffectResources.getMaxMemory() > 1.024E07) {
            opts.inSampleSize = 1;

        } else {
            opts.inSampleSize = 2;
        }

        if (indexGradient <= 0 || indexGradient >= EffectResources.lights.length) {
            return gradientB;
        }

        gradientB = BitmapFactory.decodeResource(getResources(),
                EffectResources.lights[indexGradient],
                opts);

        // Converted to ARGB_8888 when the decoder ignored the preferred config; the original is
        // freed.
        if (gradientB.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap b = gradientB.copy(Bitmap.Config.ARGB_8888,
                    false);
            if ((b != gradientB)) {
                gradientB.recycle();
                gradientB = b;

            }

        }

        int gw, gh;


        gw = gradientB.getWidth();
        gh = gradientB.getHeight();

        // Rotate the light so that its orientation matches the image
        if (((imageHeight > imageWidth && gh < gw)
                || (imageHeight < imageWidth && gh > gw))) {
            // Example: a 600 x 800 portrait picture with a 400 x 300 gradient turns it 90 degrees
            // to 300 x 400. A square picture or a square gradient is never turned.
            Matrix m = new Matrix();
            m.postRotate(90);

            Bitmap rotatedGradientBitmap = Bitmap.createBitmap(gradientB, 0, 0,
                    gradientB.getWidth(),
                    gradientB.getHeight(), m, true);
            // The pre-rotation bitmap is freed only when createBitmap returned a new instance.
            if (rotatedGradientBitmap != gradientB) {
                gradientB.recycle();
            }
            gradientB = rotatedGradientBitmap;
        }

        return gradientB;
    }

    public String getEffectName(int index) {
        // Needs adjustButtons, filled by setAdjustLabel; any negative index gives "Effect".
        return index >= 0 ? adjustButtons[index].getText().toString() : "Effect";
    }

    /**
     * Changes the adjustmet options available
     * by setting the displayed control. Also notifies
     * the adjust listener of the change.
     */
    void applyAdjustment(int index) {

        // Skipped while onActivityCreated is still setting up, so the initial selection is not reported.
        if (!initializing && adjustListener != null) {
            adjustListener.onAdjustmentSelected(index);

        }

        // Opens the adjustment page; the auto-set button is hidden here and shown again only for
        // seek-bar adjustments.
        viewSwitcher.setDisplayedChild(0);

        if (autoSetButton == null) {
            autoSetButton = getView()
                    .findViewById(R.id.button_auto_set_parameters);
        }
        autoSetButton.setVisibility(View.INVISIBLE);

        // c is the page shown before this call; moving to a higher page slides in from the right,
        // to a lower one from the left, and staying on the same page returns without animating.
        int c = controlContainer.getDisplayedChild();


        if (index == 0) {

            setAdjustLabel(0);

            if (c == 0) {
                return;
            }

            controlContainer.setInAnimation(slideInLeft);
            controlContainer.setOutAnimation(slideOutRight);

            controlContainer.setDisplayedChild(0);
        }

        if (index == 1) {

            setAdjustLabel(1);

            if (c == 1) {
                return;
            }


            if (c == 0) {
                controlContainer.setInAnimation(slideInRight);
                controlContainer.setOutAnimation(slideOutLeft);
            } else {

                controlContainer.setInAnimation(slideInLeft);
                controlContainer.setOutAnimation(slideOutRight);
            }

            controlContainer.setDisplayedChild(1);
        }

        if (index == 2) {

            setAdjustLabel(2);

            if (c == 2) {
                return;
            }


            if (c < 2) {
                controlContainer.setInAnimation(slideInRight);
                controlContainer.setOutAnimation(slideOutLeft);
            } else {

                controlContainer.setInAnimation(slideInLeft);
                controlContainer.setOutAnimation(slideOutRight);
            }

            controlContainer.setDisplayedChild(2);
        }

        if (index == 3) {

            setAdjustLabel(3);

            if (c == 3) {
                return;
            }


            if (c > 3) {
                controlContainer.setInAnimation(slideInLeft);
                controlContainer.setOutAnimation(slideOutRight);
            } else {

                controlContainer.setInAnimation(slideInRight);
                controlContainer.setOutAnimation(slideOutLeft);
            }

            controlContainer.setDisplayedChild(3);
        }


        // Nine seek-bar adjustments share page 4; between them only the label changes, and the
        // auto-set button becomes visible.
        if (index == 4 || index == 6 || index == 7 || index == 5
                || index == 8 || index == 9 || index == 10 || index == 11
                || index == 12) {

            setAdjustLabel(index);

            autoSetButton.setVisibility(View.VISIBLE);


            if (c != 4) {

                // From the tilt page (5) the seek-bar page is lower and slides in from the left;
                // from pages 0 to 3 it comes from the right.
                controlContainer.setInAnimation(c == 5 ? slideInLeft : slideInRight);
                controlContainer.setOutAnimation(c == 5 ? slideOutRight : slideOutLeft);

                controlContainer.setDisplayedChild(4);


            }

        }


    }

    /**
     * This method pretty much determine what user does when some button is clicked ( fx, Frame etc. )
     * That viewID is number of that button which is a field in R. class
     */

    public void myClickHandler(int viewID) {

        // make possible to undo changes
        if (viewID != R.id.button_lib_cancel) {

            // Each press snapshots the values, so cancel later restores the state as it was before
            // the most recent button press.
            history.copyFrom(effectParams);

        }


        if (viewID == R.id.button_fx) {
            applyAdjustment(0);
        } else if (viewID == R.id.button_frame) {
            applyAdjustment(1);
        } else if (viewID == R.id.button_light) {
            applyAdjustment(2);
        } else if (viewID == R.id.button_texture) {

            applyAdjustment(3);
        } else if (viewID == R.id.button_filter_reset) {

            resetFilter();

        } else if (viewID == R.id.button_brightness) {
            // Page index and adjustmentType use different numbers: contrast is page 6 but type 1,
            // temperature page 5 but type 2; updateSeekBar then shows the stored value.
            applyAdjustment(4);
            effectParams.adjustmentType = 0;

            updateSeekBar();

        } else if (viewID == R.id.button_contrast) {
            applyAdjustment(6);
            effectParams.adjustmentType = 1;
            updateSeekBar();

        } else if (viewID == R.id.button_temperature) {
            applyAdjustment(5);
            effectParams.adjustmentType = 2;
            updateSeekBar();

        } else if (viewID == R.id.button_saturation) {
            applyAdjustment(7);
            effectParams.adjustmentType = 3;
            updateSeekBar();

        } else if (viewID == R.id.button_tint) {
            applyAdjustment(8);
            effectParams.adjustmentType = 4;
            updateSeekBar();

        } else if (viewID == R.id.button_sharpen) {
            applyAdjustment(9);
            effectParams.adjustmentType = 5;
            updateSeekBar();

        } else if (viewID == R.id.button_blur) {
            applyAdjustment(10);
            effectParams.adjustmentType = 6;
            updateSeekBar();

        } else if (viewID == R.id.button_highlights) {
            applyAdjustment(11);
            effectParams.adjustmentType = 7;
            updateSeekBar();

        } else if (viewID == R.id.button_shadows) {
            applyAdjustment(12);
            effectParams.adjustmentType = 8;
            updateSeekBar();

        } else if (viewID == R.id.button_tilt_shift) {

            // Tilt shift shows page 5 directly, without animation, and -1 keeps the current label
            // text.
            viewSwitcher.setDisplayedChild(0);
            controlContainer.setDisplayedChild(5);
            setAdjustLabel(-1);
            final FragmentManager fm = getChildFragmentManager();

            // A tilt fragment still attached under its tag is reused and only shown again.
            tiltFragment = (TiltFragment)
                    fm.findFragmentByTag("my_tilt_fragment");

            if (tiltFragment == null) {

                tiltFragment = new TiltFragment();

                // The preview is refreshed from the unfiltered source so the tilt editor starts
                // from the plain picture; the draw assumes previewBitmap matches the source size,
                // which setSourceBitmap ensures by nulling it.
                if (previewBitmap == null) {
                    previewBitmap
                            = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

                } else {


                    Canvas canvas = new Canvas(previewBitmap);
                    canvas.drawBitmap(sourceBitmap, 0, 0, new Paint());

                }

                // The mask is built from the source, then the preview gets a light blur at level
                // 0.1.
                prepareTiltMask(getActivity());

                applyBlurStep(previewBitmap);

                tiltFragment.setBitmaps(previewBitmap, tiltMask);

                tiltFragment.setSettings(effectParams.tiltSettings);

                // Both callbacks tell changeListener with true, remove the editor and render
                // again; only onApply keeps the returned settings.
                tiltFragment.setListener(new TiltFragment.Listener() {
                    @Override
                    public void onCancel() {

                        if (changeListener != null) {
                            changeListener.onEffectChanged(true);
                        }

                        popTiltFragment();
                        startTask();

                    }

                    @Override
                    public void onApply(TiltSettings settings) {


                        if (changeListener != null) {
                            changeListener.onEffectChanged(true);
                        }
                        effectParams.tiltSettings = settings;

                        // Uses the captured child manager fm, the same one popTiltFragment uses.
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.remove(tiltFragment);
                        transaction.commit();


                        startTask();

                    }
                });

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.lyrebird_lib_tilt_fragment_container,
                        tiltFragment, "my_tilt_fragment");
                transaction.commit();

            } else {


                // A reused editor gets the current mask and preview only where its own bitmaps are
                // null.
                if (tiltMask == null) {
                    prepareTiltMask(getActivity());

                }

                if (tiltFragment.sourceBitmap == null) {
                    tiltFragment.sourceBitmap = previewBitmap;
                }

                if (tiltFragment.maskBitmap == null) {
                    tiltFragment.maskBitmap = tiltMask;
                }

                getChildFragmentManager().beginTransaction().show(tiltFragment).commit();
            }
        } else if (viewID == R.id.button_auto_set_parameters) {

            // Measures the source if needed and sets brightness, saturation, contrast and
            // temperature from the stats.
            autoSetParameters();

        } else if (viewID == R.id.button_lib_cancel) {


            // Cancel skips the snapshot at the top, so history still holds the values from before
            // the last press.
            revertEffectParams();

            viewSwitcher.setDisplayedChild(1);


        } else if (viewID == R.id.button_lib_ok) {


            // OK keeps the current values; the snapshot taken at the top of this method already
            // equals them.
            viewSwitcher.setDisplayedChild(1);


        }


    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // A dialog created by a render is closed here when the fragment goes away.
        if (progressDialog != null) {

            progressDialog.dismiss();
        }

    }


    /**
     * Callback for bitmap retrieval. Activities
     * that use this fragment must set a bitmap ready listener
     *
     */
    public interface OnBitmapReadyListener {
        /**
         * Gets previewBitmap itself, which the next render draws over, so a listener that keeps
         * the picture should copy it. Must be set before a render finishes, since onPostExecute
         * calls it without a null check.
         */
        public void onBitmapReady(Bitmap bitmap);
    }

    /**
     * This separate class manages the thread
     */
    class ImageTask extends BackgroundTask<Void, Void, Void> {

        /**
         * Small effect result cached by fx number; it only lasts one task because onPostExecute
         * frees it.
         */
        int cachedIndex = -1;
        Bitmap cachedBitmap;
        Matrix scaleMatrix = new Matrix();
        Paint scalePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        public Bitmap getScaledEffectBitmap(int index) {

            //Check for cached frame
            Bitmap baseBitmap;
            // On a cache hit the filtered small bitmap is returned without further work.
            if (cachedIndex == index && cachedBitmap != null) {
                baseBitmap = cachedBitmap;
            } else {

                if (cachedBitmap == null) {

                    // Scales to 0.4 and rounds odd sizes up to even. Example: 1003 x 750 gives
                    // 401.2 rounded to 401, then 402, and 300, so 402 x 300.
                    int newWidth = Math.round(sourceBitmap.getWidth() * 0.4f);
                    int newHeight = Math.round(sourceBitmap.getHeight() * 0.4f);

                    if (newWidth % 2 == 1) {
                        newWidth += 1;
                    }
                    if (newHeight % 2 == 1) {
                        newHeight += 1;
                    }

                    // Below API 12 scaling goes through BlurHelper.scaleBitmap, otherwise
                    // createScaledBitmap without filtering.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inDither = true;
                        opts.inScaled = false;

                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        opts.inPurgeable = true;

                        cachedBitmap = BlurHelper.scaleBitmap(sourceBitmap,
                                newWidth, newHeight, false);


                    } else {
                        cachedBitmap =
                                Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, false);

                    }

                } else {
                    // With a cached bitmap for a different effect, the source is drawn again at
                    // 0.4 into it, keeping the size first computed.
                    Canvas canvas = new Canvas(cachedBitmap);
                    scaleMatrix.reset();
                    scaleMatrix.postScale(0.4f, 0.4f);
                    canvas.drawBitmap(sourceBitmap, scaleMatrix, scalePaint);
                }


                // The effect runs on 0.4 x 0.4 = 0.16 of the pixels, which is far cheaper than
                // filtering the full picture.
                applyEffectLevel(cachedBitmap, index);
                cachedIndex = index;

                baseBitmap = cachedBitmap;
            }

            return baseBitmap;
        }

        @Override
        protected Void doInBackground(Void... empty) {

            // Stops before touching resources when the fragment is not attached.
            if (!isAdded()) {
                processing = false;
                return null;
            }

            // First run, or after setSourceBitmap: a fresh mutable copy; otherwise the old preview
            // is overwritten with the source.
            if (previewBitmap == null) {

                previewBitmap
                        = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

            } else {


                Canvas canvas = new Canvas(previewBitmap);
                canvas.drawBitmap(sourceBitmap, 0, 0, new Paint());

            }

            Bitmap displayPreview = previewBitmap;

            Canvas canvas = new Canvas(displayPreview);
            canvas.drawBitmap(sourceBitmap, 0, 0, new Paint());

            // The small result is enlarged by 2.5, the inverse of 0.4, to cover the preview.
            // Example: 1000 px becomes 400 and then 1000 again.
            if (effectParams.effectIndex > 0) {
                Bitmap baseBitmap = getScaledEffectBitmap(effectParams.effectIndex);


                canvas = new Canvas(displayPreview);
                scaleMatrix.reset();
                scaleMatrix.postScale(2.5f, 2.5f);
                canvas.drawBitmap(baseBitmap, scaleMatrix, scalePaint);

            }

            // The tilt mask is built on demand once a tilt mode is set.
            if (effectParams.tiltSettings != null && effectParams.tiltSettings.mode != TiltSettings.Mode.NONE
                    && tiltMask == null) {
                prepareTiltMask(getActivity());
            }

            if (effectParams.tiltSettings != null && tiltMask != null
                    && effectParams.tiltSettings.mode != TiltSettings.Mode.NONE) {

                // Draws with the mask on the canvas that targets the preview, then lightly blurs
                // the preview at level 0.1.
                TiltShiftDrawer.draw(canvas, tiltMask,
                        displayPreview.getWidth(),
                        displayPreview.getHeight(),
                        effectParams.tiltSettings);

                applyBlurStep(displayPreview);

            }

            // If isAdded() turned false during the run, the task is cancelled before the overlay passes.
            if (isAdded()) {
                applyOverlayPass(displayPreview);
            } else {
                cancel(true);
                processing = false;
            }

            return null;
        }

        /**
         * Each pass changes the bitmap in place, in order: fx filter, colour adjustments, blur,
         * light gradient, texture and frame.
         */
        void applyOverlayPass(Bitmap bitmap) {
            // fx numbers up to 33 go to applyEffectById; 34 and above go to LightFilterHelper with
            // the offset removed, so 34 is its item 0.
            if (effectParams.filterIndex <= 33) {
                applyEffectById(effectParams.filterIndex, bitmap);

            } else {
                if (filterHelper == null) {
                    filterHelper = new
                            LightFilterHelper(appContext);
                }
                filterHelper.applyFilterAt(bitmap,
                        effectParams.filterIndex - 34);

                //reduce for offset
            }

            // Adjust other image properties
            if (effectParams.brightnessLevel != 0 || effectParams.contrastLevel != 0
                    || effectParams.getTemperatureLevel() != 0
                    || effectParams.getSaturationLevel() != 1.0f || effectParams.getTintLevel() != 0
                    || effectParams.sharpenLevel != 0 || effectParams.toneLevel != 0) {
                // Passes every level to applyColorAdjustments in one call, which does the colour
                // matrix and the pixel loop.
                applyAdjustmentsTo(bitmap);
            }


            if (effectParams.blurLevel > 0) {
                // Example: blur level 1 on a 1200 px picture gives radius 1200 / 40 = 30.
                applyEffectPass(bitmap, 18, effectParams.blurLevel);

            }

            // Null when lightIndex is 0 or out of range, and then no gradient is drawn.
            Bitmap gradientBitmap = loadLightGradient(effectParams.lightIndex);
            if (gradientBitmap != null && !gradientBitmap.isRecycled()) {
                // Above API 10 blendBitmaps is used directly; on older versions the branch depends
                // on blendModeFor of the light list's highlighted position.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    blendBitmaps(gradientBitmap, bitmap,
                            blendModeFor(effectParams.lightIndex));
                } else {
                    if (blendModeFor(overlayAdapter.getSelectedPosition()) == 0) {
                        mergeBitmaps(gradientBitmap, bitmap,
                                blendModeFor(effectParams.lightIndex));
                    } else {
                        blendBitmaps(gradientBitmap, bitmap,
                                blendModeFor(effectParams.lightIndex));
                    }
                }
                // The gradient is freed after blending; only the preview keeps the result.
                gradientBitmap.recycle();
            }

            // Textures are drawn after the light and before the frame, so the frame ends up on
            // top.
            blendOverlay(bitmap, effectParams.textureIndex, false);

            //Applying frames directly if they were not applied through method call
            if (itemClickListener == null) {
                applyOverlayTexture(bitmap, effectParams.frameIndex, false);
            }

            final Canvas finalCanvas = new Canvas(bitmap);

            if (effectParams.filterIndex < 2) {
                finalCanvas.drawBitmap(bitmap, 0, 0, new Paint());
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            //Dismiss progress dialog
            processing = false;
            // Frees the cached effect bitmap at the end of every run; each startTask builds a new
            // task with an empty cache anyway.
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
            }

            try {

                // Wrapped in try because progressDialog may be null if onPreExecute could not
                // create it.
                progressDialog.dismiss();

            } catch (Exception e) {
            }

            // No callback once the fragment has been detached.
            if (!isAdded()) {
                return;
            }


            bitmapReadyListener.onBitmapReady(previewBitmap);
        }

        @Override
        protected void onPreExecute() {
            // Reuses one dialog across renders; any failure while showing it is swallowed so
            // rendering still proceeds.
            processing = true;

            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(appContext);
                }
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        void applyAdjustmentsTo(Bitmap bitmap) {
            // Reads the level values, not the seek-bar positions, from effectParams.
            applyColorAdjustments(bitmap, effectParams.brightnessLevel, effectParams.contrastLevel,
                    effectParams.getTemperatureLevel(),
                    effectParams.getSaturationLevel(), effectParams.getTintLevel(),
                    effectParams.sharpenLevel, effectParams.toneLevel);
        }


    }

    class FilterSelectListener implements ThumbnailAdapter.OnItemSelectedListener {

        @Override
        public void onItemSelected(int position) {

            // Only records the position; rendering waits for the click listener's commitAdapters.
            effectParams.filterIndex = position;

        }
    }

    class FilterItemClickListener implements ThumbnailAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int position) {

            // Positions above freeItemCount are locked; with freeItemCount 5, positions 0 to 5 are
            // free and 6 asks for the pro unlock instead of rendering.
            if (!EffectResources.unlocked
                    && position > filterAdapter.freeItemCount) {
                onProRequired();
            } else {

                commitAdapters();
            }

        }

    }

    class OverlaySelectListener implements ThumbnailAdapter.OnItemSelectedListener {

        @Override
        public void onItemSelected(int position) {


            // Only records the light position; nothing renders until a click commits it.
            effectParams.lightIndex = position;

        }
    }

    class OverlayItemClickListener implements ThumbnailAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int position) {

            // Same lock rule as filters, against the light list's free count.
            if (!EffectResources.unlocked
                    && position > overlayAdapter.freeItemCount) {
                onProRequired();
            } else {

                commitAdapters();
            }

        }
    }

    class TextureSelectListener implements ThumbnailAdapter.OnItemSelectedListener {

        @Override
        public void onItemSelected(int position) {


            // Only records the texture position.
            effectParams.textureIndex = position;

        }
    }

    class TextureItemClickListener implements ThumbnailAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int position) {

            // Same lock rule, against the texture list's free count.
            if (!EffectResources.unlocked
                    && position > textureAdapter.freeItemCount) {
                onProRequired();
            } else {

                commitAdapters();
            }

        }
    }

    class BorderSelectListener implements ThumbnailAdapter.OnItemSelectedListener {


        @Override
        public void onItemSelected(int position) {


            // Only records the frame position.
            effectParams.frameIndex = position;

        }
    }

    class BorderItemClickListener implements ThumbnailAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int position) {

            // Same lock rule, against the border list's free count; an injected itemClickListener
            // replaces this handler and its check.
            if (!EffectResources.unlocked
                    && position > borderAdapter.freeItemCount) {
                onProRequired();
            } else {

                commitAdapters();
            }
        }
    }

    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The hint view and its layout params are looked up once and cached.
            if (seekBarHint == null) {
                seekBarHint = (TextView)
                        getView().findViewById(R.id.seekbar_hint);
            }

            if (hintLayoutParams == null) {
                hintLayoutParams = (LinearLayout.LayoutParams)
                        seekBarHint.getLayoutParams();
            }

            // Requires the seek bar to be a CustomSeekBarHint; the hint's left margin centres its
            // text over the thumb. Example: thumb centre at 300 with text 20 px wide gives a
            // margin of 290.
            Rect thumbBounds = ((CustomSeekBarHint)
                    seekBar).getSeekBarThumb().getBounds();
            seekBarHint.setText(String.valueOf(progress));

            seekBarHint.getPaint().getTextBounds(seekBarHint.getText().toString(),
                    0, seekBarHint.getText().length(), textRect);
            hintLayoutParams.setMargins(thumbBounds.centerX() - textRect.width() / 2, 0, 0, 0);

            seekBarHint.setLayoutParams(hintLayoutParams);


            // Writes progress into the value that adjustmentType selects, with the same mapping as
            // updateSeekBar; no render starts while dragging.
            if (effectParams.adjustmentType == 0) {
                effectParams.setBrightness(progress);
            } else if (effectParams.adjustmentType == 1) {
                effectParams.setContrast(progress);
            } else if (effectParams.adjustmentType == 2) {
                effectParams.setTemperature(progress);
            } else if (effectParams.adjustmentType == 3) {
                effectParams.setSaturation(progress);
            } else if (effectParams.adjustmentType == 4) {
                effectParams.setTint(progress);
            } else if (effectParams.adjustmentType == 5) {
                effectParams.setSharpen(progress);
            } else if (effectParams.adjustmentType == 6) {
                effectParams.setBlur(progress);
            } else if (effectParams.adjustmentType == 7) {
                effectParams.setHighlights(progress);
            } else if (effectParams.adjustmentType == 8) {
                effectParams.setShadows(progress);
            }

        }


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            if (seekBarHint == null) {
                seekBarHint = (TextView)
                        getView().findViewById(R.id.seekbar_hint);
            }
            // The hint is visible only while a drag is under way.
            seekBarHint.setVisibility(View.VISIBLE);

        }


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            if (seekBarHint == null) {
                seekBarHint = (TextView)
                        getView().findViewById(R.id.seekbar_hint);
            }
            seekBarHint.setVisibility(View.INVISIBLE);

            // The preview renders again once, when the drag ends, not on every step.
            refreshPreview();
        }


    }
}
