package com.bramerel.collage.musically.grid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.SeekBar;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app on a made photo and drives it: background work runs on a paused executor that
 * settle() drains together with the main looper.
 */
public class AppTestSupport {
    static PausedExecutorService executor;

    /**
     * A photo whose left half is one colour and right half another.
     */
    public static Bitmap photo(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int y = 0; y < height; y++) {
            for (int x = width / 2; x < width; x++) {
                bitmap.setPixel(x, y, right);
            }
        }
        return bitmap;
    }

    public static File write(Bitmap bitmap, String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Builds MainActivity as the system would for an Intent that opens the file, and lets the
     * load finish.
     */
    public static ActivityController<MainActivity> start(File photo) {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(photo),
                RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /**
     * Runs queued background work and the main looper, frames and animations included, until
     * nothing is left.
     */
    public static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } while (executor.runAll() > 0);
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Opens an adjustment and moves its seek bar to progress as a finger would, ending the drag.
     */
    public static void slide(MainActivity activity, int button, int progress) {
        click(activity, button);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar_adjustment);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        settle();
    }

    /**
     * Taps the item at position in one of the editor's lists.
     */
    public static void tapItem(MainActivity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * What the photo view shows.
     */
    public static Bitmap shown(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
    }

    public static EffectFragment editor(MainActivity activity) {
        return activity.effectFragment;
    }
}
