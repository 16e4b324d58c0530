/*
 * Robolectric tests of the sticker panel shown over the editor. Tapping grid items toggles them,
 * and Done draws the chosen stickers onto the photo and hides the panel. The panel caps the choice
 * at 12 and switches sticker sets from its side drawer. With a sticker chosen, the menu button
 * first opens the drawer and then closes the panel, dropping the choice. The helpers open, tap,
 * badge and frames drive the panel through its fields and the activity's buttons, calling settle
 * or running the looper after each step.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {

    @Test
    public void doneDrawsTheChosenStickersOnThePhoto() throws Exception {
        MainActivity activity = start(write(photo(200, 200, Color.GRAY, Color.GRAY), "photo.png")).get();
        StickerPanelFragment panel = open(activity);
        // Tapping item 0 twice undoes it, leaving one sticker chosen for Done.
        tap(panel, 0);
        tap(panel, 1);
        tap(panel, 0);
        click(activity, R.id.sticker_gallery_ok);
        assertTrue(panel.isHidden());
        // One sticker fills the middle; two would leave it to the photo.
        int colour = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_accessory_2)
                .getPixel(40, 40);
        // The photo's centre must take the sticker's own pixel at (40, 40), while a corner keeps
        // the photo's grey.
        assertEquals(colour, shown(activity).getPixel(100, 100));
        assertEquals(Color.GRAY, shown(activity).getPixel(5, 5));
        // On reopening, the earlier choice still counts in the header, but item 1 no longer shows
        // its badge.
        open(activity);
        assertEquals(View.INVISIBLE, badge(panel, 1).getVisibility());
        assertEquals("1/12 selected", panel.headerText.getText().toString());
        // Back must close the panel rather than the activity.
        activity.onBackPressed();
        settle();
        assertTrue(panel.isHidden());
    }

    @Test
    public void panelRules() throws Exception {
        MainActivity activity = start(write(photo(60, 60, Color.GRAY, Color.GRAY), "photo.png")).get();
        StickerPanelFragment panel = open(activity);
        // Presets 11 chosen so that a single tap reaches the limit of 12.
        panel.setSelectedCount(11);
        tap(panel, 0);
        assertEquals("12/12 selected", panel.headerText.getText().toString());
        // A thirteenth choice raises the limit dialog and leaves item 1 unchosen and without a
        // badge.
        tap(panel, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You can choose up to 12 stickers", shadowOf(dialog).getMessage().toString());
        assertEquals(0, panel.gridAdapter.getSticker(1).selectCount);
        assertEquals(View.INVISIBLE, badge(panel, 1).getVisibility());
        // Dropping item 0 brings the count back to 11 and empties the panel's own list, so the
        // preset 11 counts only toward the header.
        tap(panel, 0);
        assertEquals("11/12 selected", panel.headerText.getText().toString());
        assertTrue(panel.selectedStickers.isEmpty());

        // Row 3 of the drawer holds navItems[2], one place after its index; clicking it loads the
        // set whose first sticker is the dog face.
        panel.navDrawerList.performItemClick(panel.navDrawerList.getChildAt(3), 3, 3);
        settle();
        assertSame(panel.navItems[2], panel.navDrawerList.getItemAtPosition(3));
        assertEquals(R.drawable.sticker_dog_face_1, panel.gridAdapter.getSticker(0).resId);

        // With a sticker chosen, the first menu press opens the drawer and keeps the choice; the
        // second press clears it and hides the panel.
        tap(panel, 0);
        click(activity, R.id.imb_fragment_sticker_menu);
        frames(activity);
        assertTrue(panel.drawerLayout.isDrawerOpen(Gravity.LEFT));
        assertEquals(1, panel.gridAdapter.getSticker(0).selectCount);
        assertFalse(panel.isHidden());
        click(activity, R.id.imb_fragment_sticker_menu);
        assertEquals(0, panel.gridAdapter.getSticker(0).selectCount);
        assertTrue(panel.isHidden());
    }

    /**
     * Opens the panel from the app's Stickers button, with the drawer it opens on its own closed.
     */
    private static StickerPanelFragment open(MainActivity activity) {
        // The panel is looked up in overlay_container, where the Stickers button puts it.
        click(activity, R.id.button_stickers);
        StickerPanelFragment panel = (StickerPanelFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.overlay_container);
        // False skips the animation, so the drawer is shut at once and no slide remains for settle
        // to wait on.
        panel.drawerLayout.closeDrawer(panel.navDrawerList, false);
        settle();
        return panel;
    }

    /**
     * Runs the drawer's animation, which moves only while the screen is drawn.
     */
    private static void frames(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(
                Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 steps of 50 ms give the drawer one second of looper time, each step followed by a
        // draw so its animation advances.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
    }

    private static void tap(StickerPanelFragment panel, int position) {
        // getChildAt counts from the first visible view, so position matches the item only while
        // the grid is scrolled to its top.
        panel.gridView.performItemClick(panel.gridView.getChildAt(position), position, position);
        settle();
    }

    private static View badge(StickerPanelFragment panel, int position) {
        // Each grid item holds its own selected badge view.
        return panel.gridView.getChildAt(position).findViewById(R.id.image_view_item_selected);
    }
}
