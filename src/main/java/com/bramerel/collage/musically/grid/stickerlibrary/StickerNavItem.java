/*
 * Holds the title, icon resource, id and badge flag of one drawer category row, all public and
 * mutable.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One category row of the sticker drawer.
 */
public class StickerNavItem {
    public String title;
    public int iconRes;
    public int id;
    public boolean hasBadge = false;

    public StickerNavItem(String title, int iconRes, int id) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }
}
