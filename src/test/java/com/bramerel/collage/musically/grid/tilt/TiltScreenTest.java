/*
 * Robolectric tests of the tilt-shift screen opened from the editor. Radial mode confirmed with OK
 * leaves a striped photo sharp at the centre and blurred at the corners, and choosing None then
 * Cancel keeps that render. Linear mode can still be chosen and saved after the activity is
 * recreated on this screen, and OK and Cancel on a TiltFragment added without a listener run
 * without throwing. contrast measures blur as the spread of green over four pixels, and openTilt
 * finds the screen as the editor's child fragment tagged my_tilt_fragment.
 */
package com.bramerel.collage.musically.grid.tilt;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TiltScreenTest {

    /**
     * Largest difference of green across four pixels of a row: 255 on sharp stripes.
     */
    private static int contrast(Bitmap bitmap, int x, int y) {
        // Starting at min 255 and max 0 lets any pixel replace both, so four equal pixels give 0.
        int min = 255;
        int max = 0;
        // Four pixels span one full stripe period of two black and two white, so an unblurred row
        // always gives 255 wherever it starts.
        for (int i = 0; i < 4; i++) {
            int green = Color.green(bitmap.getPixel(x + i, y));
            min = Math.min(min, green);
            max = Math.max(max, green);
        }
        return max - min;
    }

    private static TiltFragment openTilt(MainActivity activity) {
        click(activity, R.id.button_tilt_shift);
        return (TiltFragment) editor(activity).getChildFragmentManager().findFragmentByTag("my_tilt_fragment");
    }

    @Test
    public void radialKeepsTheCentreSharpAndCancelLeavesThePicture() throws Exception {
        // Black and white stripes two pixels wide.
        Bitmap stripes = photo(200, 160, Color.WHITE, Color.WHITE);
        // x steps by 4 and paints x and x + 1 black, leaving x + 2 and x + 3 white; 200 is a
        // multiple of 4, so x + 1 stays inside the photo.
        for (int x = 0; x < 200; x += 4) {
            for (int y = 0; y < 160; y++) {
                stripes.setPixel(x, y, Color.BLACK);
                stripes.setPixel(x + 1, y, Color.BLACK);
            }
        }
        MainActivity activity = start(write(stripes, "stripes.png")).get();

        TiltFragment tilt = openTilt(activity);
        assertTrue(tilt.tiltView.isShown());
        assertTrue(activity.findViewById(R.id.tilt_ok).isShown());
        click(activity, R.id.tilt_button_radial);
        click(activity, R.id.tilt_ok);
        Bitmap shown = shown(activity);
        int centre = contrast(shown, 100, 80);
        // The centre must keep more than twice the contrast of each corner; 194 and 157 keep the
        // four-pixel window inside the 200 x 160 photo.
        assertTrue(centre > 2 * contrast(shown, 2, 2));
        assertTrue(centre > 2 * contrast(shown, 194, 157));

        // None, then Cancel: the render keeps the radial blur it had.
        Bitmap before = shown.copy(Bitmap.Config.ARGB_8888, false);
        openTilt(activity);
        click(activity, R.id.tilt_button_none);
        click(activity, R.id.tilt_cancel);
        assertTrue(shown(activity).sameAs(before));
    }

    @Test
    public void tiltShiftWorksAfterARecreationOnTheTiltScreen() throws Exception {
        ActivityController<MainActivity> controller = start(write(photo(40, 30, Color.RED, Color.BLUE), "photo.png"));
        openTilt(controller.get());
        click(controller.get(), R.id.tilt_button_radial);
        // Recreated while the tilt screen is open; the second openTilt must then give a working
        // screen in the new activity.
        controller.recreate();
        settle();
        openTilt(controller.get());
        click(controller.get(), R.id.tilt_button_linear);
        click(controller.get(), R.id.tilt_ok);
        // The mode is read from the new activity's editor, showing that OK reached it after
        // recreation.
        assertEquals(TiltSettings.Mode.LINEAR, editor(controller.get()).effectParams.tiltSettings.mode);
    }

    @Test
    public void okWithNoListenerDoesNothingAsCancelDoes() throws Exception {
        MainActivity activity = start(write(photo(40, 30, Color.RED, Color.BLUE), "photo.png")).get();
        TiltFragment tilt = new TiltFragment();
        // The shown bitmap fills both bitmap slots, and no listener is set before the fragment is
        // added.
        tilt.setBitmaps(shown(activity), shown(activity));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.overlay_container, tilt).commitNow();
        // There is no assertion; the test passes if neither click throws.
        tilt.getView().findViewById(R.id.tilt_cancel).performClick();
        tilt.getView().findViewById(R.id.tilt_ok).performClick();
    }
}
