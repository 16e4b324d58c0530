package com.bramerel.collage.musically.grid.tilt;

import android.view.View;

/**
 * Holds the tilt settings being edited on a view, and redraws the view when they change.
 */
public class TiltController {
    public TiltSettings settings;
    View view;

    /**
     * Edits a copy of settings, so nothing reaches the caller's settings before OK. Without
     * settings it starts from new ones with mode NONE.
     */
    public TiltController(View view, TiltSettings settings) {
        this.view = view;
        this.settings = settings != null ? new TiltSettings(settings) : new TiltSettings();
    }

    public void setMode(TiltSettings.Mode mode) {
        settings.mode = mode;
        view.invalidate();
    }
}
