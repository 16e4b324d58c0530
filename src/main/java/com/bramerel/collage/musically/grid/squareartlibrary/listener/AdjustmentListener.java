package com.bramerel.collage.musically.grid.squareartlibrary.listener;

/**
 * Told which adjustment panel the editor opens (its button index).
 */
public interface AdjustmentListener {
    void onAdjustmentSelected(int index);
}
