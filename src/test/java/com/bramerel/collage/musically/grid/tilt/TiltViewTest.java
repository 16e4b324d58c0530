/*
 * Tests how TiltView sizes itself to the 200 x 160 picture's shape under a parent's limits or its
 * given size. It also tests how touches set the tilt centre in its settings as fractions of the
 * view, kept within 0 to 1.
 */
package com.bramerel.collage.musically.grid.tilt;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TiltViewTest {

    /**
     * Builds a one-pointer event at the current uptime with meta state 0 and sends it through
     * dispatchTouchEvent.
     */
    private static void touch(TiltView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void fitsThePictureAndDragMovesTheCentre() {
        Bitmap source = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        TiltView view = new TiltView(RuntimeEnvironment.getApplication(), source, source, 400, 800, null);
        // The parent's 120 bounds the height before the given 400 x 800 does.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(120, MeasureSpec.AT_MOST));
        // The 5:4 picture at height 120 is 150 wide, inside the width limit of 300.
        assertEquals(150, view.getMeasuredWidth());
        assertEquals(120, view.getMeasuredHeight());
        // Without a parent limit, the given size bounds it.
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        assertEquals(400, view.getMeasuredWidth());
        // Width 400 gives height 400 * 160 / 200 = 320, which is under 800.
        assertEquals(320, view.getMeasuredHeight());
        // Laid out at its measured size so that touch positions map onto the picture.
        view.layout(0, 0, 400, 320);

        TiltSettings settings = view.tiltController.settings;
        touch(view, MotionEvent.ACTION_DOWN, 100, 240);
        // A touch at (100, 240) in 400 x 320 gives 100 / 400 = 0.25 and 240 / 320 = 0.75.
        assertEquals(0.25f, settings.centerX, 1e-6f);
        assertEquals(0.75f, settings.centerY, 1e-6f);
        // Dragged off the picture, the centre stays on its edge.
        touch(view, MotionEvent.ACTION_MOVE, -50, 500);
        // -50 is held at 0, and 500, past the height of 320, is held at 1.
        assertEquals(0f, settings.centerX, 1e-6f);
        assertEquals(1f, settings.centerY, 1e-6f);
    }
}
