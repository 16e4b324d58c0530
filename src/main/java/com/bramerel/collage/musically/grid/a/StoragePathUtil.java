/*
 * Builds a path by appending the directory string resource directly to the external storage root,
 * with no separator added between them.
 */
package com.bramerel.collage.musically.grid.a;

import android.content.Context;
import android.os.Environment;

import color.photo.gallery.collage.maker2017.R;

public class StoragePathUtil {

    public static String buildStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().toString() + context.getString(R.string.directory);
    }
}
