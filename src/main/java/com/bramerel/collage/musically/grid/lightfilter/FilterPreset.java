package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * One light filter look: the values of LightFilterHelper's plasma and adjustment passes.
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
    /**
     * Strength of the local-contrast step, read as "hdr".
     */
    private float hdr;

    /**
     * Reads a preset from a raw text resource, one entry a line: a field name and its value
     * ("exposure 0.2", colours as "#rrggbb", "hdr 0.5" for the local-contrast strength), or a
     * curve ("master", "red", "green" or "blue") and its control points as x,y in ascending x.
     * Lines starting with # are comments. Whatever a preset leaves out stays neutral: 0, and
     * identity curves.
     */
    public static FilterPreset load(Context context, int rawResId) {
        FilterPreset preset = new FilterPreset();
        for (int i = 0; i < 256; i++) {
            preset.masterCurveLut[i] = preset.redCurveLut[i] = preset.greenCurveLut[i] = preset.blueCurveLut[i] = i;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(rawResId), "UTF-8"))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] words = line.trim().split("\\s+");
                if (words[0].isEmpty() || words[0].startsWith("#")) {
                    continue;
                }
                if (words[1].contains(",")) {
                    CurvePoint[] points = new CurvePoint[words.length - 1];
                    for (int i = 0; i < points.length; i++) {
                        String[] xy = words[i + 1].split(",");
                        points[i] = new CurvePoint(Integer.parseInt(xy[0]), Float.parseFloat(xy[1]));
                    }
                    LightFilterHelper.buildCurveLut(points,
                            (int[]) FilterPreset.class.getField(words[0] + "CurveLut").get(preset));
                } else {
                    Field field = FilterPreset.class.getDeclaredField(words[0]);
                    if (field.getType() == float.class) {
                        field.setFloat(preset, Float.parseFloat(words[1]));
                    } else {
                        field.setInt(preset, words[1].startsWith("#")
                                ? Color.parseColor(words[1]) : Integer.parseInt(words[1]));
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Unreadable light filter preset " + rawResId, e);
        }
        return preset;
    }

    /**
     * The local-contrast strength, 0 (no step) unless the preset sets a templateW x templateH grid.
     */
    public float hdrScale() {
        return templateW > 0 && templateH > 0 ? hdr : 0;
    }
}
