/*
 * Draws the source bitmap stretched to the view's measured size, then paints the tilt mask over it
 * through TiltShiftDrawer using the controller's settings. Touches write into those settings and
 * invalidate, so the preview follows the finger. The settings passed to the constructor stay
 * unchanged, because TiltController edits a copy of them.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.tiltshift.TiltShiftDrawer;

/**
 * Shows the source fitted into the given size with the tilt preview over it. Dragging moves the
 * sharp area's centre.
 */
public class TiltView extends View {
    public TiltController tiltController;
    Bitmap source;
    Bitmap mask;
    int maxWidth;
    int maxHeight;
    Rect frame = new Rect();
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TiltView(Context context, Bitmap source, Bitmap mask, int width, int height, TiltSettings settings) {
        super(context);
        this.source = source;
        this.mask = mask;
        this.maxWidth = width;
        this.maxHeight = height;
        tiltController = new TiltController(this, settings);
    }

    /**
     * Fits the source, keeping its aspect, within both the given size and what the parent
     * allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each side is the given maximum, capped by the parent's spec unless that spec is
        // UNSPECIFIED.
        int width = limit(maxWidth, widthMeasureSpec);
        int height = limit(maxHeight, heightMeasureSpec);
        // One scale for both sides keeps the aspect ratio. For example, a 400 x 200 source with an
        // 800 x 800 maximum and a parent allowing 600 wide gives width 600 and height 800, so
        // scale = min(1.5, 4) = 1.5 and the view measures 600 x 300.
        float scale = Math.min((float) width / source.getWidth(),
                (float) height / source.getHeight());
        setMeasuredDimension(Math.round(source.getWidth() * scale),
                Math.round(source.getHeight() * scale));
    }

    /**
     * UNSPECIFIED sets no bound, so size alone applies. EXACTLY and AT_MOST both cap at the spec's
     * size, so the result is never above size.
     */
    private static int limit(int size, int measureSpec) {
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
            return size;
        }
        return Math.min(size, MeasureSpec.getSize(measureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is rebuilt on every draw from the current size, so the bitmap fills the view
        // even after a new layout.
        frame.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(source, null, frame, paint);
        // The mask is drawn over the freshly drawn source. With mode NONE the drawer returns at
        // once and only the source shows.
        TiltShiftDrawer.draw(canvas, mask, getWidth(), getHeight(), tiltController.settings);
    }

    /**
     * The sharp area's centre follows the finger, kept on the picture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only down and move events move the centre; up, cancel and other actions go to View's
        // default handling.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        TiltSettings settings = tiltController.settings;
        // The touch position becomes a fraction of the view and is clamped to [0, 1]. In a
        // 300-wide view, x = 150 gives 0.5, and x = -10 or x = 400 gives 0 or 1.
        settings.centerX = Math.max(0, Math.min(1, event.getX() / getWidth()));
        settings.centerY = Math.max(0, Math.min(1, event.getY() / getHeight()));
        invalidate();
        return true;
    }
}
