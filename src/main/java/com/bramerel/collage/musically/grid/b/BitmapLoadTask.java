/*
 * Loads one bitmap from a BitmapSource for an ImageView and sets it on the view only if the view
 * still points at this task. A view is tied to its task through a TaskDrawable placed on it, which
 * taskFromView reads back. cancelPreviousIfDifferent uses that link to decide, for an item id,
 * whether a new load is needed. The id passed to the task is stored in loadedId when loading
 * starts, so it reads 0 until then. Any failure, out-of-memory included, gives a null result and a
 * short toast.
 */
package com.bramerel.collage.musically.grid.b;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.gallery.BitmapSource;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends BackgroundTask<Long, Void, Bitmap> {
    private Context context;
    private boolean useThumbnail;
    private int sampleSize;
    private BitmapSource source;
    /**
     * Held weakly so a pending load does not keep a discarded view alive; the view may be gone by
     * the time the result arrives.
     */
    private final WeakReference<ImageView> imageRef;
    /**
     * 0 means the load has not started yet, and cancelPreviousIfDifferent treats that as a
     * mismatch with any id.
     */
    private long loadedId = 0;

    public BitmapLoadTask(Context context, ImageView imageView, BitmapSource source, boolean useThumbnail, int sampleSize) {
        this.imageRef = new WeakReference<>(imageView);
        this.source = source;
        this.useThumbnail = useThumbnail;
        this.context = context;
        this.sampleSize = sampleSize;
    }

    /**
     * Returns null when the view is null, when its drawable is not a TaskDrawable, or when the
     * drawable's weak reference to its task was cleared.
     */
    private static BitmapLoadTask taskFromView(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TaskDrawable) {
                TaskDrawable taskDrawable = (TaskDrawable) drawable;
                return taskDrawable.getTask();
            }
        }

        return null;
    }

    /**
     * Returns true when the caller should start a new load: either no live task is on the view, or
     * its task was cancelled because it had not started or was loading another id. Example: if the
     * view's task is loading id 42, a call with 42 returns false and leaves it running; a call
     * with 7 cancels it and returns true.
     */
    public static boolean cancelPreviousIfDifferent(long id, ImageView imageView) {
        BitmapLoadTask task = taskFromView(imageView);
        if (task != null) {
            long curId = task.loadedId;
            if (curId == 0 || curId != id) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Bitmap doInBackground(Long... ids) {
        Bitmap bitmap = null;
        // Recorded first so cancelPreviousIfDifferent can compare ids as soon as loading begins;
        // only the first id is used.
        loadedId = ids[0];
        try {
            // The thumbnail path is taken only when it was requested and the source reports a
            // thumbnail; otherwise the full bitmap is loaded.
            if (this.useThumbnail && source.getThumbnail() != null) {
                bitmap = source.loadThumbnail(sampleSize);
            } else {
                bitmap = source.loadBitmap();
            }
        } catch(OutOfMemoryError | Exception e) {
            // leave the bitmap empty on failure
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Checked before the cancel test, so a cancelled task that also loaded nothing still shows
        // the toast.
        if (result == null){
            Toast.makeText(context, context.getString(R.string.exception_load_bitmap), Toast.LENGTH_SHORT).show();
        }
        if (isCancelled()) {
            result = null;
        }

        if (imageRef != null) {
            if (result != null && !result.isRecycled()) {
                ImageView imageView = imageRef.get();
                // A view reused for another item carries a newer task's drawable, and the identity
                // check keeps this stale result from overwriting it.
                BitmapLoadTask bitmapWorkerTask = taskFromView(imageView);

                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(result);
                }
            }
        }
    }

    /**
     * A Drawable that keeps a weak reference to the task loading the bitmap for its ImageView.
     */
    public static class TaskDrawable extends BitmapDrawable {
        /**
         * Weak so the drawable does not keep a finished or cancelled task alive; getTask then
         * returns null.
         */
        private final WeakReference<BitmapLoadTask> task;

        public TaskDrawable(Resources res, Bitmap bitmap, BitmapLoadTask loadTask) {
            super(res, bitmap);
            task = new WeakReference<BitmapLoadTask>(loadTask);
        }

        public BitmapLoadTask getTask() {
            return task.get();
        }
    }
}
