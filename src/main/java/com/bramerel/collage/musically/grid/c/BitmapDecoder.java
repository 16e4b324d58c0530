package com.bramerel.collage.musically.grid.c;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Decodes an image file for the crop screen, subsampled to fit the screen.
 */
public class BitmapDecoder {

    /**
     * Decodes path (taken inside storagePath when it is not absolute) at 1/outScale[0] of each
     * side, the smallest power of two that fits the screen. outScale[0] maps decoded pixels back to
     * the file's, and outHeight[0] is the file's height. Returns null for an unreadable file.
     */
    public static Bitmap decodeBitmap(String path, String storagePath, int[] outScale, int[] outHeight) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(storagePath, path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        int sampleSize = 1;
        while (options.outWidth / sampleSize > screen.widthPixels
                || options.outHeight / sampleSize > screen.heightPixels) {
            sampleSize *= 2;
        }
        outScale[0] = sampleSize;
        outHeight[0] = options.outHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
