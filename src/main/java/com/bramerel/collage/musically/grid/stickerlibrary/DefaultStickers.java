/*
 * A static table of sticker drawable resource ids, read as stickerResIds[category][sticker], where
 * the outer index is the category's slot in the drawer and the inner index a sticker within that
 * category.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import color.photo.gallery.collage.maker2017.R;

/**
 * The sticker drawables of the 11 default categories, in the drawer's order: accessory, cat face,
 * dog face, emoji, monster, glasses, hat, flower crown, rainbow, text, others.
 */
public class DefaultStickers {
    /**
     * Each of the 11 rows holds exactly 3 ids, so valid indices run from 0 to 10 and then from 0
     * to 2. Any other index throws ArrayIndexOutOfBoundsException, so a new category or sticker
     * must go in as a new row or entry here.
     */
    public static int[][] stickerResIds = {
            {R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2, R.drawable.sticker_accessory_3},
            {R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2, R.drawable.sticker_cat_face_3},
            {R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2, R.drawable.sticker_dog_face_3},
            {R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2, R.drawable.sticker_emoji_3},
            {R.drawable.sticker_monster_1, R.drawable.sticker_monster_2, R.drawable.sticker_monster_3},
            {R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2, R.drawable.sticker_glasses_3},
            {R.drawable.sticker_hat_1, R.drawable.sticker_hat_2, R.drawable.sticker_hat_3},
            {R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2, R.drawable.sticker_flower_crown_3},
            {R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2, R.drawable.sticker_rainbow_3},
            {R.drawable.sticker_text_1, R.drawable.sticker_text_2, R.drawable.sticker_text_3},
            {R.drawable.sticker_others_1, R.drawable.sticker_others_2, R.drawable.sticker_others_3}
    };
}
