/*
 * Static tables of drawable IDs for the editor's frame, texture, light and filter lists. Each list
 * has a thumb array for display, and frames, textures and lights also have a render array indexed
 * the same way, with 0 at index 0. textureModes gives each texture index one of the three blend
 * mode constants. Alongside sit the unlocked flag that ThumbnailAdapter checks on each tap, small
 * helpers for thumb size, heap limit and the load-failure message, and three single-method
 * listener interfaces.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import color.photo.gallery.collage.maker2017.R;

/**
 * The art of the editor's four lists and the editor's shared settings. In each list, index 0
 * means "none".
 */
public class EffectResources {
    /**
     * Blend mode values stored in textureModes, one per texture index.
     */
    public static final int MODE_MULTIPLY = 0;
    public static final int MODE_OVERLAY = 1;
    public static final int MODE_SCREEN = 2;

    /**
     * False until the pro version is bought; only EffectFragment.setUnlocked changes it.
     */
    public static boolean unlocked = false;

    /**
     * Frames are stretched over the photo: each is a border with a clear middle.
     */
    public static int[] frameThumbs = {R.drawable.thumb_none, R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};
    /**
     * Index i here and in frameThumbs is the same frame. Index 0 holds 0, no resource, while the
     * thumb array shows its none picture there.
     */
    public static int[] frames = {0, R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};

    public static int[] textureThumbs = {R.drawable.thumb_none, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3};
    public static int[] textures = {0, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3};
    /**
     * Parallel to textures: texture 1 multiplies, 2 overlays and 3 screens. Entry 0 pairs with the
     * 0 in textures, which names no resource.
     */
    public static int[] textureModes = {0, MODE_MULTIPLY, MODE_OVERLAY, MODE_SCREEN};

    /**
     * Lights are blended over the photo.
     */
    public static int[] lightThumbs = {R.drawable.thumb_none, R.drawable.light_1, R.drawable.light_2, R.drawable.light_3};
    /**
     * Parallel to lightThumbs, with the same 0 entry for no light.
     */
    public static int[] lights = {0, R.drawable.light_1, R.drawable.light_2, R.drawable.light_3};

    /**
     * 0 none, 1 grayscale, 2 sepia, 3 to 33 the built-in effects, 34 to 82 the light filter
     * presets in LightFilterHelper.loadFilters order.
     */
    public static int[] filterThumbs = {
            R.drawable.filter_thumb_0, R.drawable.filter_thumb_1, R.drawable.filter_thumb_2, R.drawable.filter_thumb_3, R.drawable.filter_thumb_4, R.drawable.filter_thumb_5,
            R.drawable.filter_thumb_6, R.drawable.filter_thumb_7, R.drawable.filter_thumb_8, R.drawable.filter_thumb_9, R.drawable.filter_thumb_10, R.drawable.filter_thumb_11,
            R.drawable.filter_thumb_12, R.drawable.filter_thumb_13, R.drawable.filter_thumb_14, R.drawable.filter_thumb_15, R.drawable.filter_thumb_16, R.drawable.filter_thumb_17,
            R.drawable.filter_thumb_18, R.drawable.filter_thumb_19, R.drawable.filter_thumb_20, R.drawable.filter_thumb_21, R.drawable.filter_thumb_22, R.drawable.filter_thumb_23,
            R.drawable.filter_thumb_24, R.drawable.filter_thumb_25, R.drawable.filter_thumb_26, R.drawable.filter_thumb_27, R.drawable.filter_thumb_28, R.drawable.filter_thumb_29,
            R.drawable.filter_thumb_30, R.drawable.filter_thumb_31, R.drawable.filter_thumb_32, R.drawable.filter_thumb_33, R.drawable.filter_thumb_34, R.drawable.filter_thumb_35,
            R.drawable.filter_thumb_36, R.drawable.filter_thumb_37, R.drawable.filter_thumb_38, R.drawable.filter_thumb_39, R.drawable.filter_thumb_40, R.drawable.filter_thumb_41,
            R.drawable.filter_thumb_42, R.drawable.filter_thumb_43, R.drawable.filter_thumb_44, R.drawable.filter_thumb_45, R.drawable.filter_thumb_46, R.drawable.filter_thumb_47,
            R.drawable.filter_thumb_48, R.drawable.filter_thumb_49, R.drawable.filter_thumb_50, R.drawable.filter_thumb_51, R.drawable.filter_thumb_52, R.drawable.filter_thumb_53,
            R.drawable.filter_thumb_54, R.drawable.filter_thumb_55, R.drawable.filter_thumb_56, R.drawable.filter_thumb_57, R.drawable.filter_thumb_58, R.drawable.filter_thumb_59,
            R.drawable.filter_thumb_60, R.drawable.filter_thumb_61, R.drawable.filter_thumb_62, R.drawable.filter_thumb_63, R.drawable.filter_thumb_64, R.drawable.filter_thumb_65,
            R.drawable.filter_thumb_66, R.drawable.filter_thumb_67, R.drawable.filter_thumb_68, R.drawable.filter_thumb_69, R.drawable.filter_thumb_70, R.drawable.filter_thumb_71,
            R.drawable.filter_thumb_72, R.drawable.filter_thumb_73, R.drawable.filter_thumb_74, R.drawable.filter_thumb_75, R.drawable.filter_thumb_76, R.drawable.filter_thumb_77,
            R.drawable.filter_thumb_78, R.drawable.filter_thumb_79, R.drawable.filter_thumb_80, R.drawable.filter_thumb_81, R.drawable.filter_thumb_82
    };

    /**
     * Pixel size of one list thumb, read from the lib_thumb_save_size dimension and converted for
     * screen density by getDimensionPixelSize.
     */
    public static int getThumbnailSize(Activity activity) {
        return activity.getResources().getDimensionPixelSize(R.dimen.lib_thumb_save_size);
    }

    /**
     * The heap ceiling in bytes, as Runtime.maxMemory reports it.
     */
    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static void handleLoadFailure(Context context) {
        // Shows a short toast with the load-failure string. Toast.makeText needs a looper on the
        // calling thread, so call this from the main thread.
        Toast.makeText(context, context.getString(R.string.exception_load_bitmap), Toast.LENGTH_SHORT).show();
    }

    /**
     * No-argument callbacks. The implementer decides what each event triggers.
     */
    public interface ProListener {
        void onProRequested();
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface ReadyListener {
        void onReady();
    }
}
