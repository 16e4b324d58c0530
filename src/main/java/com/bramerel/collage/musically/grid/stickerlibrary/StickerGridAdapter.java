/*
 * Shows a grid of sticker thumbnails whose bitmaps are decoded in a background task, and marks
 * selected stickers with a badge. getView reuses rows through StickerGridHolder, calls loadBitmap
 * for items not marked loaded, and sets badge visibility from selectCount. loadBitmap puts an
 * AsyncDrawable placeholder into the ImageView, and that placeholder holds a weak reference to its
 * BitmapLoaderTask. cancelPreviousLoad and onPostExecute read the placeholder back to cancel
 * outdated loads and to drop results for rows that were reused. setStickers only swaps the backing
 * array, so the caller must call notifyDataSetChanged afterwards.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.b.BackgroundTask;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    StickerItem[] stickers;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it is not tied to
     * any one row.
     */
    StickerGridHolder holder;
    GridView gridView;
    BitmapFactory.Options decodeOptions;
    Bitmap emptyBitmap;

    public StickerGridAdapter(Context context, StickerItem[] stickers, GridView gridView) {

        decodeOptions = new BitmapFactory.Options();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        // Decoded once and shared by every placeholder drawable this adapter creates.
        emptyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);

        this.context = context;

        // A sample size of 2 decodes each sticker at half its width and height, so a 200x200
        // resource becomes a 100x100 bitmap with a quarter of the pixels.
        decodeOptions.inSampleSize = 2;
        this.stickers = stickers;
    }



    //placeholder drawable that remembers the task loading its bitmap
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a finished or cancelled task alive, and getTask
         * returns null once the task has been collected.
         */
        private final WeakReference<BitmapLoaderTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapLoaderTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<BitmapLoaderTask>(task);
        }

        public BitmapLoaderTask getTask() {
            return taskRef.get();
        }
    }

    /**
     * Returns true when the caller should start a new load: either no task is attached to the
     * view, or the attached task has a different id and is cancelled. An id of 0, which is also
     * the value before doInBackground stores one, always counts as different. Returns false when
     * the same id is already loading, for example when getView binds position 5 twice before the
     * first decode ends.
     */
    public static boolean cancelPreviousLoad(long taskId, ImageView imageView) {
        BitmapLoaderTask loaderTask = getLoaderTask(imageView);

        if (loaderTask != null) {
            final long bitmapId = loaderTask.taskId;
            if ((bitmapId == 0) || (bitmapId != taskId)) {
                loaderTask.cancel(true);
            } else {
                //loading task is still the same
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the task through the placeholder the view currently shows. Yields null for a null
     * view, for any other drawable such as a finished bitmap, or for a task already collected.
     */
    private static BitmapLoaderTask getLoaderTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }
    public StickerItem getSticker(int position) {
        return stickers[position];
    }

    public void loadBitmap(long taskId, ImageView imv, int resId) {
        if (cancelPreviousLoad(taskId, imv)) {
            BitmapLoaderTask task = new BitmapLoaderTask(imv, context.getResources(), resId);
            // The placeholder must be set before execute, so that a later cancelPreviousLoad or
            // this task's own onPostExecute can find the task on the view.
            AsyncDrawable placeholder = new AsyncDrawable(context.getResources(), emptyBitmap, task);
            imv.setImageDrawable(placeholder);
            task.execute(taskId);
        }
    }

    public void setStickers(StickerItem[] stickers) {
        this.stickers = stickers;
    }

    class BitmapLoaderTask extends BackgroundTask<Long, Void, Bitmap> {
        /**
         * Weak reference so a pending decode does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageRef;
        private int resId;
        private Resources resources;
        public BitmapLoaderTask(ImageView imageView, Resources resources, Integer id) {
            imageRef = new WeakReference<ImageView>(imageView);
            resId = id;
            this.resources = resources;
        }
        /**
         * Stays 0 until doInBackground stores the id passed to execute.
         */
        private long taskId = 0;
        @Override
        protected Bitmap doInBackground(Long... params) {
            taskId = params[0];
            return BitmapFactory.decodeResource(resources, resId, decodeOptions);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result, so nothing is drawn.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageRef != null && bitmap != null) {
                final ImageView imageView = imageRef.get();
                final BitmapLoaderTask viewTask = getLoaderTask(imageView);

                // Only the task still attached to the view may set the bitmap. If the row was
                // reused and loadBitmap replaced the placeholder, this result belongs to another
                // position and is discarded.
                if (this == viewTask) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);

                    }
                }
            }
        }

    }
    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int position) {
        return getSticker(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id and as the task id that getView passes to
        // loadBitmap.
        return position;
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker_grid, null);

            holder = new StickerGridHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.selectedBadge = (ImageView) convertView.findViewById(R.id.image_view_item_selected);
            convertView.setTag(holder);
        } else {
            holder = (StickerGridHolder) convertView.getTag();
        }
        // Only items not marked loaded start a decode, with the position as the task id.
        if (!stickers[position].loaded) {
            loadBitmap(position, holder.imageView, stickers[position].resId);

        }
        // The badge is set from selectCount on each bind, so a reused row does not keep another
        // sticker's badge. Visibility is written only when it differs from the wanted state.
        if (stickers[position].selectCount > 0) {
            if (holder.selectedBadge.getVisibility() == View.INVISIBLE) {
                holder.selectedBadge.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.selectedBadge.getVisibility() == View.VISIBLE) {
                holder.selectedBadge.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    static class StickerGridHolder {
        ImageView selectedBadge;
        ImageView imageView;
    }
}
