package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs and scales bitmaps for the editor.
 */
public class BlurHelper {

    /**
     * Returns a blurred ARGB_8888 copy of source: a box blur of the given radius in pixels, run
     * across the rows and then down the columns. The source is left as it is.
     */
    public Bitmap blur(Context context, Bitmap source, int radius) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            boxBlur(pixels, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            boxBlur(pixels, x, w, h, radius, line);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs the n pixels that start at offset and lie step apart, with edge pixels repeated.
     */
    private static void boxBlur(int[] pixels, int offset, int step, int n, int radius, int[] line) {
        for (int i = 0; i < n; i++) {
            line[i] = pixels[offset + i * step];
        }
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int c = line[Math.min(Math.max(i, 0), n - 1)];
            a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
        }
        int size = 2 * radius + 1;
        for (int i = 0; i < n; i++) {
            pixels[offset + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
            int in = line[Math.min(i + radius + 1, n - 1)];
            int out = line[Math.max(i - radius, 0)];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
