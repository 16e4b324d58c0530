package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.b.BitmapLoadTask;
import com.bramerel.collage.musically.grid.c.CropFragment;
import com.bramerel.collage.musically.grid.gallery.BitmapSource;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerPanelFragment;

/**
 * The start: opens the photo named by the Intent's data in the effect editor, with a bar that
 * opens the crop screen and the sticker panel over it.
 */
public class MainActivity extends FragmentActivity implements EffectFragment.OnBitmapReadyListener,
        CropFragment.CropListener, StickerPanelFragment.SelectionListener {

    private static final long PHOTO_ID = 1;

    ImageView photoView;
    EffectFragment effectFragment;
    CropFragment cropFragment;
    StickerPanelFragment stickerPanel;
    /**
     * The editor's current source: the loaded photo, then each crop or sticker result.
     */
    Bitmap source;
    int stickerCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        photoView = (ImageView) findViewById(R.id.photo_view);
        // A restored crop screen or sticker panel was over the source before the recreation, which
        // is loaded again from the photo, so it is dropped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.overlay_container) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        }

        effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("effect");
        if (effectFragment == null) {
            effectFragment = new EffectFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.effect_container, effectFragment, "effect").commit();
        } else {
            // A restored tilt screen is dropped too: it was built on the editor's bitmaps before the recreation.
            Fragment tilt = effectFragment.getChildFragmentManager().findFragmentByTag("my_tilt_fragment");
            if (tilt != null) {
                effectFragment.getChildFragmentManager().beginTransaction().remove(tilt).commitNow();
            }
        }
        effectFragment.setBitmapReadyListener(this);
        loadPhoto();
    }

    private void loadPhoto() {
        if (getIntent().getData() == null || !BitmapLoadTask.cancelPreviousIfDifferent(PHOTO_ID, photoView)) {
            return;
        }
        BitmapSource photo = new BitmapSource(getIntent().getData().getPath(), null);
        BitmapLoadTask task = new BitmapLoadTask(this, photoView, photo, false, 1) {
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (result != null && !isCancelled()) {
                    source = result;
                    effectFragment.setSourceBitmap(result);
                    // The editor, out of reach until a photo has loaded, renders with its parameters.
                    findViewById(R.id.effect_container).setVisibility(View.VISIBLE);
                    effectFragment.refreshPreview();
                }
            }
        };
        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
        photoView.setImageDrawable(new BitmapLoadTask.TaskDrawable(getResources(), placeholder, task));
        task.execute(PHOTO_ID);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
    }

    /**
     * The editor's layout buttons name this handler; the editor decides what each does.
     */
    public void myClickHandler(View view) {
        effectFragment.myClickHandler(view.getId());
    }

    public void onCropClicked(View view) {
        if (source == null || cropFragment != null) {
            return;
        }
        cropFragment = new CropFragment();
        cropFragment.setBitmap(source);
        cropFragment.setCropListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.overlay_container, cropFragment).commit();
    }

    public void onStickersClicked(View view) {
        if (source == null) {
            return;
        }
        if (stickerPanel == null) {
            stickerPanel = new StickerPanelFragment();
            stickerPanel.setSelectionListener(this);
            stickerPanel.setSelectedCount(stickerCount);
            getSupportFragmentManager().beginTransaction().add(R.id.overlay_container, stickerPanel).commit();
        } else {
            stickerPanel.setSelectedCount(stickerCount);
            getSupportFragmentManager().beginTransaction().show(stickerPanel).commit();
        }
    }

    @Override
    public void onCrop(int left, int top, int right, int bottom) {
        // CropView rounds its frame back to pixels, which can pass the source's right or bottom edge.
        setSource(Bitmap.createBitmap(source, left, top, Math.min(right, source.getWidth()) - left,
                Math.min(bottom, source.getHeight()) - top));
        closeCrop();
    }

    @Override
    public void onCancel() {
        closeCrop();
    }

    private void closeCrop() {
        getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        cropFragment = null;
    }

    /**
     * Draws the chosen stickers onto a copy of the source, one to a cell of a grid over the photo
     * so that they do not cover each other.
     */
    @Override
    public void onStickersChosen(StickerItem[] chosen) {
        if (chosen.length > 0) {
            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            int columns = (int) Math.ceil(Math.sqrt(chosen.length));
            int rows = (chosen.length + columns - 1) / columns;
            float cellWidth = (float) result.getWidth() / columns;
            float cellHeight = (float) result.getHeight() / rows;
            float side = 0.8f * Math.min(cellWidth, cellHeight);
            for (int i = 0; i < chosen.length; i++) {
                Bitmap sticker = BitmapFactory.decodeResource(getResources(), chosen[i].resId);
                float x = (i % columns + 0.5f) * cellWidth;
                float y = (i / columns + 0.5f) * cellHeight;
                canvas.drawBitmap(sticker, null, new RectF(x - side / 2, y - side / 2, x + side / 2, y + side / 2), null);
                sticker.recycle();
            }
            stickerCount += chosen.length;
            setSource(result);
        }
        hideStickers();
    }

    @Override
    public void onSelectionCleared() {
        hideStickers();
    }

    private void hideStickers() {
        getSupportFragmentManager().beginTransaction().hide(stickerPanel).commit();
    }

    private void setSource(Bitmap bitmap) {
        source = bitmap;
        effectFragment.recycleTiltMask(bitmap);
        effectFragment.refreshPreview();
    }

    @Override
    public void onBackPressed() {
        if (cropFragment != null) {
            cropFragment.cancel();
        } else if (isOpen(stickerPanel)) {
            hideStickers();
        } else if (!effectFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    private static boolean isOpen(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }
}
