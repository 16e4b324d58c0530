package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;

/**
 * SKELETON: to be written (light filter issue).
 */
public class FilterPreset {
    public int random;
    public int stepX;
    public float growthRate;
    public float falloff;
    public int highColor;
    public float highNoise;
    public float highBright;
    public int lowColor;
    public int[] masterCurveLut = new int[256];
    public int[] redCurveLut = new int[256];
    public int[] greenCurveLut = new int[256];
    public int[] blueCurveLut = new int[256];
    public int templateW;
    public int templateH;
    public int precision;
    public float exposure;
    public float contrast;
    public float black;
    public float warmth;
    public float saturation;
    public int splitToneColor;
    public float splitToneIntensity;
    public float brightness;
    public float vignette;
    public int vignetteMaskW;
    public int vignetteMaskH;

    public static FilterPreset load(Context context, int rawResId) {
        return new FilterPreset();
    }

    public float hdrScale() {
        return 0;
    }
}
