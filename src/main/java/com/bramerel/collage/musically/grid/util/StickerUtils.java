package com.bramerel.collage.musically.grid.util;

import android.content.Context;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerNavItem;

/**
 * The extra sticker packs that come first in the sticker drawer. The app ships none, so both
 * answer null, and the panel shows the default categories alone.
 */
public class StickerUtils {

    public static int[][] getAdvancedStickers() {
        return null;
    }

    public static StickerNavItem[] getAdvancedNavItems(Context context) {
        return null;
    }
}
