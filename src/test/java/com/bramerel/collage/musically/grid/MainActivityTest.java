/*
 * Opens MainActivity through AppTestSupport.start and checks two outcomes. A real file shows its
 * own pixels with the editor buttons visible. A path with no file ends in the load-failure toast,
 * with the fx button not shown.
 */
package com.bramerel.collage.musically.grid;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import color.photo.gallery.collage.maker2017.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensThePhotoInTheEditor() throws Exception {
        MainActivity activity = start(write(photo(40, 30, Color.RED, Color.BLUE), "photo.png")).get();
        Bitmap shown = shown(activity);
        assertEquals(40, shown.getWidth());
        // The photo is 40 wide and splits at x = 20, so x = 5 is in the red half and x = 35 in the
        // blue half.
        assertEquals(Color.RED, shown.getPixel(5, 5));
        assertEquals(Color.BLUE, shown.getPixel(35, 5));
        // sameAs compares pixels, so the shown bitmap must match the activity's source exactly.
        assertTrue(shown.sameAs(activity.source));
        assertTrue(activity.findViewById(R.id.button_fx).isShown());
    }

    @Test
    public void aMissingFileEndsInTheLoadFailureToast() {
        MainActivity activity = start(new File("/no/such/photo.png")).get();
        assertEquals(activityString(R.string.exception_load_bitmap), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.button_fx).isShown());
    }

    private static String activityString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
