/*
 * Tests BitmapLoadTask with AsyncTask work sent to a paused executor, so loads only queue until
 * shownAfterLoads runs them. Idling the main looper afterwards lets the results reach the
 * ImageView. The tests check that a newer load for the same view cancels the older one, and that
 * the thumbnail path is used when asked for.
 */
package com.bramerel.collage.musically.grid.b;

import static com.bramerel.collage.musically.grid.AppTestSupport.photo;
import static com.bramerel.collage.musically.grid.AppTestSupport.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.gallery.BitmapSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoadTaskTest {
    final PausedExecutorService executor = new PausedExecutorService();
    final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

    /**
     * Returns null when cancelPreviousIfDifferent reports no new load is needed. Otherwise a
     * TaskDrawable holding the task goes into the view as a placeholder before execute, which ties
     * the view to its running task.
     */
    BitmapLoadTask load(long id, BitmapSource source, boolean useThumbnail) {
        BitmapLoadTask task = null;
        if (BitmapLoadTask.cancelPreviousIfDifferent(id, view)) {
            task = new BitmapLoadTask(view.getContext(), view, source, useThumbnail, 2);
            // The 4 x 4 fully transparent bitmap only fills the view until the load finishes.
            view.setImageDrawable(new BitmapLoadTask.TaskDrawable(view.getResources(), photo(4, 4, 0, 0), task));
            task.execute(id);
        }
        return task;
    }

    Bitmap shownAfterLoads() {
        // Background loads run first; idling the main looper then delivers their results to the
        // view.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void theNewerLoadOfAViewWins() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        BitmapSource red = new BitmapSource(write(photo(20, 10, Color.RED, Color.RED), "red.png").getPath(), null);
        BitmapSource green = new BitmapSource(write(photo(20, 10, Color.GREEN, Color.GREEN), "green.png").getPath(), null);
        BitmapLoadTask first = load(1, red, false);
        BitmapLoadTask second = load(2, green, false);
        // The second load uses another id for the same view, so the first task is cancelled and
        // only green reaches the view.
        assertTrue(first.isCancelled());
        assertFalse(second.isCancelled());
        assertEquals(Color.GREEN, shownAfterLoads().getPixel(0, 0));
    }

    @Test
    public void theThumbnailIsShownWhenAskedFor() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        String image = write(photo(20, 10, Color.RED, Color.RED), "image.png").getPath();
        String thumbnail = write(photo(8, 8, Color.BLUE, Color.BLUE), "thumb.png").getPath();
        load(1, new BitmapSource(image, thumbnail), true);
        Bitmap shown = shownAfterLoads();
        assertEquals(Color.BLUE, shown.getPixel(0, 0));
        // The 8-pixel-wide blue thumbnail is shown instead of the red image, and it comes out 4
        // pixels wide.
        assertEquals(4, shown.getWidth());
    }
}
