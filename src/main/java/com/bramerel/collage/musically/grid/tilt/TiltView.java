package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * SKELETON: to be written (tilt issue).
 */
public class TiltView extends View {
    public TiltController tiltController = new TiltController();

    public TiltView(Context context, Bitmap source, Bitmap mask, int width, int height, TiltSettings settings) {
        super(context);
        tiltController.settings = settings != null ? settings : new TiltSettings();
    }
}
