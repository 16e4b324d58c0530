package com.bramerel.collage.musically.grid.tilt;

/**
 * The tilt-shift choice: the mode and the sharp area, its centre and size as fractions of the
 * picture.
 */
public class TiltSettings {

    public enum Mode {
        NONE, RADIAL, LINEAR;

        /**
         * The slot of the mode's button in TiltFragment.
         */
        public int index() {
            return ordinal();
        }
    }

    public Mode mode = Mode.NONE;
    /**
     * Centre of the sharp area, as fractions of the picture's width and height.
     */
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    /**
     * Radius of the sharp circle (RADIAL) or half the height of the sharp band (LINEAR), as a
     * fraction of the picture's smaller side.
     */
    public float size = 0.25f;

    public TiltSettings() {
    }

    public TiltSettings(TiltSettings other) {
        mode = other.mode;
        centerX = other.centerX;
        centerY = other.centerY;
        size = other.size;
    }
}
