package com.bramerel.collage.musically.grid.lightfilter;

/**
 * A control point of a tone curve: x is the input level (0-255), y the output level (0-255).
 */
public class CurvePoint {
    public int x;
    public float y;

    public CurvePoint(int x, float y) {
        this.x = x;
        this.y = y;
    }
}
