package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image on storage: its file path and, optionally, the path of a smaller thumbnail file.
 */
public class BitmapSource {
    private final String path;
    private final String thumbnailPath;

    public BitmapSource(String path, String thumbnailPath) {
        this.path = path;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * The thumbnail's file path, or null when the image has none.
     */
    public String getThumbnail() {
        return thumbnailPath;
    }

    /**
     * Decodes the thumbnail at 1/sampleSize of each side.
     */
    public Bitmap loadThumbnail(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(thumbnailPath, options);
    }

    /**
     * Decodes the image itself; null when the file is missing or unreadable.
     */
    public Bitmap loadBitmap() {
        return BitmapFactory.decodeFile(path);
    }
}
