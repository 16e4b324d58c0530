/*
 * Drives the effect editor in MainActivity through AppTestSupport on a 40 x 30 photo whose left
 * half is orange. Pixel (5, 5) lies in that half. The tests cover cancelling and Back on an
 * adjustment, list items changing the picture and reset clearing them, locked items, and
 * parameters surviving recreation or being set directly.
 */
package com.bramerel.collage.musically.grid;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.squareartlibrary.EffectParameters;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EffectEditorTest {
    static final int ORANGE = Color.rgb(200, 120, 40);

    MainActivity open() throws Exception {
        return start(write(photo(40, 30, ORANGE, Color.rgb(40, 90, 160)), "photo.png")).get();
    }

    static int pixel(MainActivity activity, int x, int y) {
        return shown(activity).getPixel(x, y);
    }

    /**
     * EffectResources.unlocked is static, so it is cleared after every test to keep one test's
     * unlocking from reaching the next.
     */
    @After
    public void lock() {
        EffectResources.unlocked = false;
    }

    @Test
    public void fxSliderCancelAndBack() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.button_fx);
        // Fx item 1 turns the photo gray, as the equal red, green and blue channels of the sampled
        // pixel show.
        tapItem(activity, R.id.filter_RecyclerView, 1);
        int gray = pixel(activity, 5, 5);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.green(gray), Color.blue(gray));

        // Progress 80 must brighten the gray, which the larger red channel shows.
        slide(activity, R.id.button_brightness, 80);
        assertTrue(Color.red(pixel(activity, 5, 5)) > Color.red(gray));

        // Cancel throws away the brightness change: the pixel returns to the fx gray and
        // brightness is back at 50.
        click(activity, R.id.button_lib_cancel);
        assertEquals(gray, pixel(activity, 5, 5));
        assertEquals(50, editor(activity).effectParams.getBrightness());

        slide(activity, R.id.button_brightness, 20);
        // The first Back leaves the open adjustment without applying it, and only the second one
        // finishes the activity.
        activity.onBackPressed();
        settle();
        assertEquals(gray, pixel(activity, 5, 5));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void framesLightsAndTexturesChangeThePictureAndResetClearsThem() throws Exception {
        MainActivity activity = open();
        int[][] lists = {{R.id.button_frame, R.id.border_RecyclerView},
                {R.id.button_light, R.id.overlay_RecyclerView}, {R.id.button_texture, R.id.texture_RecyclerView}};
        for (int[] list : lists) {
            // The centre pixel and the corner pixel are summed, so a change at either one counts,
            // including a frame that may only touch the corner.
            int before = pixel(activity, 20, 15) + pixel(activity, 0, 0);
            click(activity, list[0]);
            tapItem(activity, list[1], 1);
            assertNotEquals(before, pixel(activity, 20, 15) + pixel(activity, 0, 0));
        }
        // OK keeps the three changes, then reset must bring the corner back to the original orange
        // and set frameIndex to 0.
        click(activity, R.id.button_lib_ok);
        click(activity, R.id.button_filter_reset);
        assertEquals(ORANGE, pixel(activity, 0, 0));
        assertEquals(0, editor(activity).effectParams.frameIndex);
    }

    @Test
    public void lockedItemsAskForProUntilUnlocked() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.button_fx);
        int before = pixel(activity, 5, 5);
        // Item 6 is locked. Tapping it must show the buy_pro toast, leave filterIndex at 0 and
        // leave the picture as it was.
        tapItem(activity, R.id.filter_RecyclerView, 6);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.buy_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(0, editor(activity).effectParams.filterIndex);
        assertEquals(before, pixel(activity, 5, 5));

        editor(activity).setUnlocked(true);
        tapItem(activity, R.id.filter_RecyclerView, 6);
        assertEquals(6, editor(activity).effectParams.filterIndex);
        assertNotEquals(before, pixel(activity, 5, 5));
    }

    @Test
    public void parametersSurviveRecreationAndCanBeSet() throws Exception {
        // Both halves are orange, so every pixel starts the same.
        ActivityController<MainActivity> controller = start(write(photo(40, 30, ORANGE, ORANGE), "photo.png"));
        click(controller.get(), R.id.button_fx);
        tapItem(controller.get(), R.id.filter_RecyclerView, 2);
        slide(controller.get(), R.id.button_contrast, 70);
        // The copy keeps the pixels as they are now, for comparison after recreation.
        Bitmap before = shown(controller.get()).copy(Bitmap.Config.ARGB_8888, false);
        // The activity is destroyed and rebuilt; filter 2 and contrast 70 must come back and
        // render the same picture.
        controller.recreate();
        settle();
        assertTrue(shown(controller.get()).sameAs(before));
        EffectParameters restored = editor(controller.get()).effectParams;
        assertEquals(2, restored.filterIndex);
        assertEquals(70, restored.getContrast());

        // effectIndex 1 set through setParameters must give a gray pixel, with red equal to blue
        // and no longer orange.
        EffectParameters given = new EffectParameters();
        given.effectIndex = 1;
        editor(controller.get()).setParameters(given);
        settle();
        int gray = pixel(controller.get(), 5, 5);
        assertEquals(Color.red(gray), Color.blue(gray));
        assertNotEquals(ORANGE, gray);
    }
}
