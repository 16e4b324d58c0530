/*
 * Covers cropping two ways. Through MainActivity, it checks a ratio crop, Cancel, Back, free-mode
 * OK and recreation, using the overlay container to tell whether the crop screen is open. Directly
 * on CropView, it traces drags, a mode change, file decoding and an undecodable file, reading the
 * frame through the getXPos getters.
 */
package com.bramerel.collage.musically.grid.c;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.a.StoragePathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    @Test
    public void aRatioCropBecomesTheEditorsPhoto() throws Exception {
        // The photo is 400 x 200 with red on x 0 to 199 and blue from 200.
        MainActivity activity = start(write(photo(400, 200, Color.RED, Color.BLUE), "photo.png")).get();
        click(activity, R.id.button_crop);
        // button2 turns this photo into a 200 x 200 crop that keeps both colours: x = 5 reads red
        // and x = 195 reads blue.
        click(activity, R.id.button2);
        click(activity, R.id.button_ok);
        Bitmap shown = shown(activity);
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(5, 5));
        assertEquals(Color.BLUE, shown.getPixel(195, 5));
        // After OK the crop fragment is gone from the overlay container.
        assertNull(overlay(activity));
    }

    /**
     * Cancel, Back and a recreation leave the photo; OK in free mode keeps all of it even where
     * the frame's rounding passes the photo's edge (202 px high at scale 0.75).
     */
    @Test
    public void leavingWithoutACropKeepsThePhoto() throws Exception {
        ActivityController<MainActivity> controller =
                start(write(photo(400, 202, Color.RED, Color.BLUE), "photo.png"));
        MainActivity activity = controller.get();
        Bitmap before = shown(activity);
        click(activity, R.id.button_crop);
        click(activity, R.id.button_cancel_action);
        // assertSame checks the same bitmap object, not just equal pixels, so Cancel must not
        // replace the photo.
        assertSame(before, shown(activity));
        assertNull(overlay(activity));
        click(activity, R.id.button_crop);
        activity.onBackPressed();
        settle();
        assertSame(before, shown(activity));
        assertNull(overlay(activity));
        click(activity, R.id.button_crop);
        click(activity, R.id.button_ok);
        // OK with the untouched free frame keeps all 400 x 202 pixels.
        assertEquals(202, shown(activity).getHeight());
        assertEquals(400, shown(activity).getWidth());
        click(activity, R.id.button_crop);
        // Recreating while the crop screen is open must not bring the crop fragment back.
        controller.recreate();
        settle();
        assertNull(overlay(controller.get()));
    }

    /**
     * A 400 x 200 bitmap in an 856 px view: scale 2, the image spans (28, 28) to (828, 428) and
     * minSize is 142.7.
     */
    @Test
    public void dragsFollowTheModesRules() {
        CropView view = new CropView(RuntimeEnvironment.getApplication(), null, 856, 856,
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 1);
        // The bottom-right corner moves by (-200, -100) on screen, which is (-100, -50) in bitmap
        // pixels at scale 2, so right and bottom become 300 and 150.
        drag(view, 828, 428, 628, 328);
        assertFrame(view, 0, 0, 300, 150);
        // Dragging the corner up to y = 100 would leave a frame only 36 bitmap pixels high, so the
        // frame stays as it was.
        drag(view, 628, 328, 628, 100);
        assertFrame(view, 0, 0, 300, 150);
        // (300, 200) is inside the frame, so the whole frame moves. The shift of 250 bitmap pixels
        // is pinned at the image's right and bottom edges, which gives 100, 50, 400, 200.
        drag(view, 300, 200, 800, 700);
        assertFrame(view, 100, 50, 400, 200);
        // Mode 4 gives a full-height 300 x 200 frame centred on x = 200.
        view.setMode(4);
        assertFrame(view, 50, 0, 350, 200);
        // (728, 428) is the corner at bitmap (350, 200). Moving it to x = 275 makes the frame 225
        // wide, and the height follows to 150, keeping 3:2 with the top-left fixed.
        drag(view, 728, 428, 578, 428);
        assertFrame(view, 50, 0, 275, 150);
    }

    @Test
    public void aFileIsCroppedInItsOwnPixels() throws Exception {
        File folder = new File(StoragePathUtil.buildStoragePath(RuntimeEnvironment.getApplication()));
        folder.mkdirs();
        write(photo(2000, 1000, Color.RED, Color.BLUE), "big.png").renameTo(new File(folder, "big.png"));
        CropView view = new CropView(RuntimeEnvironment.getApplication(), "big.png", 856, 856, null, 1);
        // The file is decoded smaller than its 2000 pixels, yet the frame is reported in the
        // file's own pixels.
        assertTrue(view.bitmap.getWidth() < 2000);
        assertFrame(view, 0, 0, 2000, 1000);
        assertNull(BitmapDecoder.decodeBitmap("missing.png", folder.getPath(), new int[1], new int[1]));
        // A file that does not decode leaves an empty view that draws, takes touches and modes.
        CropView empty = new CropView(RuntimeEnvironment.getApplication(), "missing.png", 856, 856, null, 1);
        empty.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        drag(empty, 10, 10, 50, 50);
        empty.setMode(2);
    }

    /**
     * Sends down, one move and up, all timed at 0, straight to onTouchEvent.
     */
    private static void drag(CropView view, float x0, float y0, float x1, float y1) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void assertFrame(CropView view, int left, int top, int right, int bottom) {
        assertArrayEquals(new int[] {left, top, right, bottom},
                new int[] {view.getLeftPos(), view.getTopPos(), view.getRightPos(), view.getBottomPos()});
    }

    /**
     * Returns null when no fragment sits in the overlay container, meaning the crop screen is
     * closed.
     */
    private static Object overlay(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.overlay_container);
    }
}
