package com.bramerel.collage.musically.grid.tilt;

/**
 * SKELETON: to be written (tilt issue).
 */
public class TiltController {
    public TiltSettings settings;

    public void setMode(TiltSettings.Mode mode) {
        settings.mode = mode;
    }
}
