package com.bramerel.collage.musically.grid.tiltshift;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.bramerel.collage.musically.grid.tilt.TiltSettings;

/**
 * Draws the tilt-shift blur: the blurred mask, stretched over the picture, is clear inside the
 * sharp area and fades to full outside it.
 */
public class TiltShiftDrawer {

    /**
     * Width of the fade from the sharp area's edge to the full mask, as a fraction of the
     * picture's smaller side.
     */
    static final float FADE = 0.25f;

    static final int CLEAR = 0x00000000;
    static final int FULL = 0xFF000000;

    /**
     * Draws mask stretched to width x height over canvas. RADIAL keeps a circle sharp, LINEAR a
     * band across the picture; NONE draws nothing.
     */
    public static void draw(Canvas canvas, Bitmap mask, int width, int height, TiltSettings settings) {
        if (settings.mode == TiltSettings.Mode.NONE) {
            return;
        }

        float minSide = Math.min(width, height);
        float sharp = settings.size * minSide;
        float fade = FADE * minSide;
        float centerX = settings.centerX * width;
        float centerY = settings.centerY * height;

        // The gradient's alpha says how much of the mask shows at each point.
        Shader gradient;
        if (settings.mode == TiltSettings.Mode.RADIAL) {
            float outer = sharp + fade;
            gradient = new RadialGradient(centerX, centerY, outer,
                    new int[]{CLEAR, CLEAR, FULL},
                    new float[]{0, sharp / outer, 1},
                    Shader.TileMode.CLAMP);
        } else {
            float total = 2 * (sharp + fade);
            gradient = new LinearGradient(0, centerY - sharp - fade, 0, centerY + sharp + fade,
                    new int[]{FULL, CLEAR, CLEAR, FULL},
                    new float[]{0, fade / total, (fade + 2 * sharp) / total, 1},
                    Shader.TileMode.CLAMP);
        }

        BitmapShader maskShader = new BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / mask.getWidth(), (float) height / mask.getHeight());
        maskShader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new ComposeShader(maskShader, gradient, PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, height, paint);
    }
}
