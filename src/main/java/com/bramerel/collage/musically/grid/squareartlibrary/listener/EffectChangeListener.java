package com.bramerel.collage.musically.grid.squareartlibrary.listener;

/**
 * Told when the editor's effect changes.
 */
public interface EffectChangeListener {
    void onEffectChanged(boolean changed);
}
