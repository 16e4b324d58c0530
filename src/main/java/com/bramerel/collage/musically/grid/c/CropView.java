/*
 * Draws a bitmap scaled to fit the screen with an adjustable crop rectangle over it, and turns
 * touches into moves or resizes of that rectangle. The rectangle is kept as four corner points,
 * four mid-edge points and four handle rects. moveHandle, translateCrop and applyAspectRatio
 * change the corners, and updateHandles then recomputes the mid points and handles from them. Mode
 * 0 resizes freely with side handles; modes 1 to 10 fix aspectRatio through setMode. The get*Pos
 * methods map the corners back to bitmap pixels times outputScale.
 */
package com.bramerel.collage.musically.grid.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.a.StoragePathUtil;

public class CropView extends View
{
    /**
     * 0 is free resize with side handles; 1 to 10 each fix an aspect ratio chosen in setMode.
     */
    int mode;
    /**
     * Multiplier applied to the edge positions returned by the get*Pos methods.
     */
    public int outputScale = 1;
    /**
     * Width divided by height of the crop rect in fixed modes; 2 means twice as wide as tall.
     */
    float aspectRatio;
    Bitmap bitmap;

    Matrix matrix;
    int bitmapWidth;
    int bitmapHeight;
    /**
     * View pixels per bitmap pixel; the get*Pos methods divide by it to map back.
     */
    float scale = 1;
    float scaledWidth;
    float scaledHeight;

    /**
     * Corner points in view coordinates. Only these are edited directly, and updateHandles derives
     * the mid points from them.
     */
    PointF topLeft;
    PointF topRight;
    PointF bottomLeft;
    PointF bottomRight;
    PointF leftMid;
    PointF rightMid;
    PointF bottomMid;
    PointF topMid;

    /**
     * Bars drawn around the mid points. Top and bottom bars are wide and flat; left and right bars
     * are tall and narrow.
     */
    RectF topHandle;
    RectF bottomHandle;
    RectF leftHandle;
    RectF rightHandle;

    Paint linePaint;
    Paint highlightPaint;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint handlePaint;
    Paint clearPaint;

    /**
     * These defaults are replaced in the constructor by values derived from the screen size.
     */
    float handleRadius = 25;
    float handleWidth = 15;
    float handleHeight = 10;
    float handleCornerRadius = 6;

    int padding = 50;
    int margin = 25;
    /**
     * leftBound, topBound, right and bottom are the scaled bitmap's edges in view coordinates, and
     * the crop rect is kept inside them. leftBound equals topBound, and several checks use
     * leftBound for the vertical limit.
     */
    int leftBound = margin;
    int topBound = leftBound;
    int right;
    int bottom;

    int viewWidth;
    int viewHeight;
    int outputHeight = 0;

    final float scaleLimit = 2.0f;
    /**
     * True while a finger that went down inside the crop rect is moving the whole rect.
     */
    boolean dragging = false;
    boolean moved = false;
    PointF originPoint;
    /**
     * Last touch position, used to turn each move into a delta for translateCrop.
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * Corner or mid point grabbed on ACTION_DOWN, or null when dragging or when nothing was hit.
     */
    PointF touchedPoint;

    public CropView(Context context, String inPath, int width, int height, Bitmap bm, int givenOutputScale) {
        super(context);
        mode = 0;
        aspectRatio = 1;
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(3.0f);
        linePaint.setColor(Color.WHITE);
        // Copies linePaint's settings, then thickens the stroke for the outer border.
        highlightPaint = new Paint(linePaint);
        highlightPaint.setStrokeWidth(4);

        handlePaint.setColor(Color.WHITE);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT erases destination pixels wherever it draws; onDraw uses it to cut the crop area
        // out of the dark overlay.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Example: a 1080 x 1920 screen gives a minimum of 1080, padding 72, margin 36,
        // handleRadius 36, minSize 180, handleHeight 27 and handleWidth 36.
        float minFrameDimension = Math.min(height, width);
        padding = (int) (minFrameDimension / 15);
        // Keeps padding even so that margin is an exact half on each side; a 975 px dimension
        // gives 65, which is trimmed to 64 for a margin of 32.
        if(padding%2 == 1){
            padding = padding -1;
        }
        margin = padding/2;

        leftBound = margin;
        topBound = leftBound;

        handleRadius = padding/2;
        // Smallest crop side in view pixels; moveHandle refuses any move that would go below it.
        minSize = minFrameDimension / 6.0f;
        handleHeight = minFrameDimension / 40.0f;
        handleWidth = minFrameDimension / 30.0f;
        handleCornerRadius = minFrameDimension / 50.0f;

        viewWidth = width;
        viewHeight = height;

        // Without a given bitmap, one is decoded from inPath, and the decoder reports the output
        // scale and height through one-element arrays.
        if (bm == null) {
            int outputScales[] = new int[1];
            int outputHeights[] = new int[1];
            bitmap = BitmapDecoder.decodeBitmap(inPath, StoragePathUtil.buildStoragePath(context), outputScales, outputHeights);
            outputScale = outputScales[0];
            outputHeight = outputHeights[0];
        } else {
            bitmap = bm;
            outputScale = givenOutputScale;
        }

        // Space reserved below the image for the crop buttons and toolbar, so the fitted bitmap
        // leaves room for them vertically.
        float cropButtonHeight = 1.2f * context.getResources().getDimension(R.dimen.crop_button_size);
        float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);

        // If no bitmap is available, the points, bounds and handles stay null; onDraw,
        // onTouchEvent and setMode check topLeft for that case.
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // The smaller of the two fit ratios makes the whole bitmap fit. For example, a 2000 px
            // wide bitmap limited by a 1080 px width with padding 72 gets scale 0.504 and
            // scaledWidth 1008.
            scale = Math.min(
                    ((float)width - padding) / bitmapWidth,
                    ((float)height - padding - cropButtonHeight - toolbarHeight) / bitmapHeight);

            //scale the bitmap and offset it by the border margin
            matrix = new Matrix();
            // Scaling comes first and translation second, so the margin offset is in view pixels
            // and is not itself scaled.
            matrix.postScale(scale, scale);
            matrix.postTranslate(margin, margin);

            scaledWidth = Math.round(bitmapWidth * scale);
            scaledHeight = Math.round(bitmapHeight * scale);

            originPoint = new PointF(leftBound, topBound);
            topLeft = new PointF(leftBound, topBound);
            bottomLeft = new PointF(leftBound, topBound + scaledHeight);
            topRight = new PointF(leftBound + scaledWidth, topBound);
            bottomRight = new PointF(leftBound + scaledWidth, topBound + scaledHeight);
            right = (int) (scaledWidth + leftBound);
            // Uses leftBound, which equals topBound, as the top offset.
            bottom = (int) (scaledHeight + leftBound);

            leftMid = new PointF(leftBound, topBound + (scaledHeight / 2));
            rightMid = new PointF(right, topBound + (scaledHeight / 2));
            topMid = new PointF(leftBound + (scaledWidth / 2), topBound);
            bottomMid = new PointF(leftBound + (scaledWidth / 2), bottom);

            // The rect starts as the whole scaled bitmap, with each handle centred on the mid
            // point of its edge.
            topHandle = new RectF(topMid.x - handleWidth, topMid.y - handleHeight,
                    topMid.x + handleWidth, topMid.y + handleHeight);
            bottomHandle = new RectF(bottomMid.x - handleWidth, bottomMid.y - handleHeight,
                    bottomMid.x + handleWidth, bottomMid.y + handleHeight);
            leftHandle = new RectF(leftMid.x - handleHeight, leftMid.y - handleWidth,
                    leftMid.x + handleHeight, leftMid.y + handleWidth);
            rightHandle = new RectF(rightMid.x - handleHeight, rightMid.y - handleWidth,
                    rightMid.x + handleHeight, rightMid.y + handleWidth);
        }
    }

     /*
        applies the aspect ratio by fitting the largest crop rect
        with that ratio into the image, centered on the free axis
    */

    private void applyAspectRatio() {
        // Resets the rect to the largest one with aspectRatio that fits the scaled bitmap,
        // discarding the user's current crop.
        topLeft.x = margin;
        topLeft.y = margin;

        bottomLeft.x = margin;
        topRight.y = margin;

        if (scaledWidth / scaledHeight > aspectRatio) { //image is wider than the ratio
            // Example: a scaled size of 1008 x 756 at ratio 1 is wider than the ratio, so the
            // width becomes 756, topLeft.x is 36 + (1008 - 756) / 2 = 162 and topRight.x is 918,
            // with the full height kept.
            topLeft.x = leftBound + (scaledWidth - Math.round(scaledHeight * aspectRatio)) / 2;
            bottomLeft.x = topLeft.x;
            bottomLeft.y = bottom;

            topRight.x = topLeft.x + scaledHeight * aspectRatio;
            bottomRight.y = bottom;
            bottomRight.x = topRight.x;
        } else {
            // Taller case: the full width is kept, and the height becomes scaledWidth /
            // aspectRatio, centred vertically.
            topLeft.y = topBound + (scaledHeight - Math.round(scaledWidth / aspectRatio)) / 2;
            topRight.y = topLeft.y;

            bottomLeft.y = topRight.y + scaledWidth / aspectRatio;
            bottomRight.y = bottomLeft.y;
            bottomRight.x = right;
            topRight.x = right;
        }

        updateHandles();
    }

    /**
     * A corner counts as hit within handleRadius times √2 of it, because the squared distance is
     * compared with 2·r²; r = 36 gives about 50.9 px. Corners are tried in a fixed order, so the
     * first match wins where they overlap.
     */
    PointF findCornerAt(float x, float y)
    {
        if ((x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y) < handleRadius * handleRadius * 2)
            return topLeft;
        if ((x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y) * (y - bottomLeft.y) < handleRadius * handleRadius * 2)
            return bottomLeft;
        if ((x - topRight.x) * (x - topRight.x) + (y - topRight.y) * (y - topRight.y) < handleRadius * handleRadius * 2)
            return topRight;
        if ((x - bottomRight.x) * (x - bottomRight.x) + (y - bottomRight.y) * (y - bottomRight.y) < handleRadius * handleRadius * 2)
            return bottomRight;

        return null;
    }

    /**
     * Must run after any corner change. It recomputes the mid points from the corners and rebuilds
     * the four handle rects around them.
     */
    void updateHandles()
    {
        rightMid.x = topRight.x;
        leftMid.x = topLeft.x;
        topMid.y = topLeft.y;
        bottomMid.y = bottomLeft.y;

        rightMid.y = topLeft.y + (bottomLeft.y - topLeft.y) / 2;
        leftMid.y = rightMid.y;
        bottomMid.x = topLeft.x + (topRight.x - topLeft.x) / 2;
        topMid.x = bottomMid.x;

        topHandle.set(topMid.x - handleWidth, topMid.y - handleHeight,
                topMid.x + handleWidth, topMid.y + handleHeight);
        bottomHandle.set(bottomMid.x - handleWidth, bottomMid.y - handleHeight,
                bottomMid.x + handleWidth, bottomMid.y + handleHeight);
        leftHandle.set(leftMid.x - handleHeight, leftMid.y - handleWidth,
                leftMid.x + handleHeight, leftMid.y + handleWidth);
        rightHandle.set(rightMid.x - handleHeight, rightMid.y - handleWidth,
                rightMid.x + handleHeight, rightMid.y + handleWidth);
    }

    /**
     * Takes the finger position, clamps it to the bitmap bounds, and moves the grabbed corner. A
     * null or unknown point changes nothing except the handle refresh at the end.
     */
    void moveHandle(PointF point, float x, float y)
    {
        if (x < leftBound)
            x = leftBound;
        if (x > right)
            x = right;
        if (y < leftBound)
            y = leftBound;
        if (y > bottom)
            y = bottom;

        // A mid handle moves one edge: it becomes its neighbouring corner with the other
        // coordinate frozen, so leftMid shifts only the left edge.
        if (point == leftMid)
        {   point = topLeft; y = topLeft.y; }
        else if (point == topMid)
        {   point = topLeft; x = topLeft.x; }
        else if (point == rightMid)
        {   point = bottomRight; y = bottomRight.y; }
        else if(point == bottomMid)
        {   point = bottomRight; x = bottomRight.x; }

        //resize crop while retaining aspect ratio
        if (point == topLeft)
        {
            if (mode != 0) //fixed aspect ratio
            {
                // In fixed modes y follows x along the ratio; moving the top-left corner right by
                // 30 at ratio 1.5 moves it down by 20.
                y = topLeft.y + (x - topLeft.x) / aspectRatio;
                if (y < leftBound) //clamp to the top edge
                {
                    y = topBound;
                    // At the top edge, the corner instead sits where the width equals the
                    // available height times the ratio.
                    x = topRight.x - ((bottomLeft.y - topBound) * aspectRatio);
                }
            }

            // The move is applied only if both sides stay at least minSize; otherwise the corner
            // stays where it is.
            if (x <= topRight.x - minSize && y <= bottomLeft.y - minSize)
            {
                leftMid.x = x;
                bottomLeft.x = x;
                topLeft.x = x;

                topMid.y = y;
                topRight.y = y;
                topLeft.y = y;
            }
        }
        else if (point == bottomLeft)
        {
            if (mode != 0) //fixed aspect ratio
            {
                // Moving the bottom-left corner left grows the rect downward by the matching
                // amount.
                y = bottomLeft.y + (bottomLeft.x - x) / aspectRatio;
                if (y > bottom)  //clamp to the bottom edge
                {
                    y = bottom;
                    x = bottomRight.x - (aspectRatio * (bottom - topLeft.y));
                }
            }

            if (x <= bottomRight.x - minSize && y >= topLeft.y + minSize)
            {
                leftMid.x = x;
                topLeft.x = x;
                bottomLeft.x = x;

                bottomMid.y = y;
                bottomRight.y = y;
                bottomLeft.y = y;
            }
        }
        else if (point == topRight)
        {
            if (mode != 0) //fixed aspect ratio
            {
                // Moving the top-right corner right raises the top edge, which keeps the ratio.
                y = topRight.y + (topRight.x - x) / aspectRatio;
                if (y < topBound) //clamp to the top edge
                {
                    y = topBound;
                    x = topLeft.x + (bottomRight.y - topBound) * aspectRatio;
                }
            }

            if (x >= topLeft.x + minSize && y <= bottomRight.y - minSize)
            {
                rightMid.x = x;
                bottomRight.x = x;
                topRight.x = x;

                topMid.y = y;
                topLeft.y = y;
                topRight.y = y;

            }
        }
        else if (point == bottomRight)
        {
            if (mode != 0) //fixed aspect ratio
            {
                // Moving the bottom-right corner right lowers the bottom edge by the width change
                // divided by the ratio.
                y = bottomRight.y + (x - bottomRight.x) / aspectRatio;
                if (y > bottom)  //clamp to the bottom edge
                {
                    y = bottom;
                    x = bottomLeft.x + (aspectRatio * (bottom - topRight.y));
                }
            }

            if (x >= bottomLeft.x + minSize && y >= topRight.y + minSize)
            {
                rightMid.x = x;
                topRight.x = x;
                bottomRight.x = x;

                bottomMid.y = y;
                bottomLeft.y = y;
                bottomRight.y = y;
            }
        }
        updateHandles();
    }

    /**
     * Uses the same √2·handleRadius hit test as findCornerAt, over the four mid points;
     * onTouchEvent consults it only in free mode.
     */
    PointF findMidHandleAt(float x, float y)
    {
        if ((x - leftMid.x) * (x - leftMid.x) + (y - leftMid.y) * (y - leftMid.y) < handleRadius * handleRadius * 2)
            return leftMid;
        if ((x - topMid.x) * (x - topMid.x) + (y - topMid.y) * (y - topMid.y) < handleRadius * handleRadius * 2)
            return topMid;
        if ((x - rightMid.x) * (x - rightMid.x) + (y - rightMid.y) * (y - rightMid.y) < handleRadius * handleRadius * 2)
            return rightMid;
        if ((x - bottomMid.x) * (x - bottomMid.x) + (y - bottomMid.y) * (y - bottomMid.y) < handleRadius * handleRadius * 2)
            return bottomMid;

        return null;
    }

    /**
     * Field initialisers run before the constructor body, so the constructor's screen-based value
     * replaces 70.
     */
    float minSize = 70;

    boolean containsPoint(float x, float y)
    {
        // The comparisons are strict, so a touch exactly on an edge counts as outside and starts
        // no drag.
        if (x <= topLeft.x || x >= bottomRight.x ||
                y <= topLeft.y || y >= bottomRight.y)
            return false;

        return true;
    }

    /**
     * Shrinks the delta so the whole rect stays inside the bounds without changing size. Example:
     * with topLeft.x at 40, leftBound at 36 and dx of -10, dx becomes -4.
     */
    void translateCrop(float dx, float dy)
    {
        if (topLeft.x + dx < leftBound)
            dx = leftBound - topLeft.x;
        if (topLeft.y + dy < leftBound)
            dy = leftBound - topLeft.y;
        if (bottomRight.x + dx > right)
            dx = right - bottomRight.x;
        if (bottomRight.y + dy > bottom)
            dy = bottom - bottomRight.y;

        topLeft.x += dx;
        topLeft.y += dy;
        bottomLeft.x += dx;
        bottomLeft.y += dy;
        topRight.x += dx;
        topRight.y += dy;
        bottomRight.x += dx;
        bottomRight.y += dy;

        updateHandles();
    }


    /**
     * Each get*Pos maps one rect edge from view to bitmap pixels: subtract the bound, divide by
     * scale, round, multiply by outputScale, then clamp negatives to 0. Example: topLeft.x 162
     * with leftBound 36 and scale 0.504 gives 250.
     */
    public int getBottomPos() {
        int pos = Math.round((bottomRight.y - topBound) / scale);
        pos = pos * outputScale;
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    public int getLeftPos () {
        int pos = Math.round((topLeft.x - leftBound) / scale);
        pos = pos * outputScale;
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    public int getRightPos () {
        int pos = Math.round((bottomRight.x - leftBound) / scale);
        pos = pos * outputScale;
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    public int getTopPos () {
        int pos = Math.round((topLeft.y - topBound) / scale);
        pos = pos * outputScale;
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no bitmap the frame's points were never made, so there is nothing to draw or touch.
        if (topLeft == null) return;
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }

        // The layer covers only the bitmap area, so the overlay and its cut-out stay within it,
        // and restoring blends them over the bitmap.
        int saveCount = canvas.saveLayer(leftBound, topBound, right, bottom, null, Canvas.ALL_SAVE_FLAG);

        canvas.drawColor(0x95000000);  // semi-transparent black overlay

        // Clears the overlay inside the crop rect, leaving the selected area undimmed.
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);

        canvas.restoreToCount(saveCount);

        float ax = topLeft.x;
        float ay = topLeft.y;
        float divisionWidth = (topRight.x - topLeft.x) / 3;
        float divisionHeight = (bottomLeft.y - topLeft.y) / 3;
        // Four passes draw lines at 0, 1/3, 2/3 and 1 of the width and height, giving a thirds
        // grid; passes 0 and 3 form the border.
        for (int i = 0; i < 4; i++) {
            if (i == 0 || i == 3) { // outer border lines use the thicker paint
                canvas.drawLine(ax, topLeft.y, ax, bottomLeft.y, highlightPaint);
                canvas.drawLine(topLeft.x, ay, topRight.x, ay, highlightPaint);
            } else {
                canvas.drawLine(ax, topLeft.y, ax, bottomLeft.y, linePaint);
                canvas.drawLine(topLeft.x, ay, topRight.x, ay, linePaint);
            }
            ax += divisionWidth;
            ay += divisionHeight;
        }

        canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);

        // Side bars are drawn only in free mode, which matches where findMidHandleAt is consulted.
        if (mode == 0) {//free resize
            canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Replaces the parent's measurement with the scaled bitmap plus padding, which gives one
        // margin on each side.
        setMeasuredDimension(Math.round(bitmapWidth * scale) + padding, Math.round(bitmapHeight * scale) + padding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        // Without a bitmap there is nothing to edit, so the event is declined.
        if (topLeft == null) return false;

        PointF point;
        moved = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Corners take priority, then mid handles in free mode, then a drag if the touch
                // is inside the rect.
                point = findCornerAt(x, y);
                touchedPoint = point;
                if (touchedPoint == null) {
                    if (mode == 0 ) {
                        point = findMidHandleAt(x, y);
                        touchedPoint = point;
                    }

                    if (point == null) {
                        dragging = containsPoint(x, y);
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Releasing a grabbed handle just ends the gesture. Otherwise control falls
                // through into the move case with dragging cleared.
                if (touchedPoint != null) {
                    dragging = false;
                    break;
                }
                dragging = false;
            case MotionEvent.ACTION_MOVE:
                // With no handle and no drag, this reaches moveHandle with a null point, which
                // only refreshes the handles.
                if (touchedPoint != null || !dragging) {
                    moved = true;
                    moveHandle(touchedPoint, x, y);
                }
                else {
                    float deltaX;
                    float deltaY;

                    deltaX = x - lastTouchX;
                    deltaY = y - lastTouchY;

                    // Uses the delta since the last event, so the rect follows the finger without
                    // jumping to it.
                    translateCrop(deltaX, deltaY);

                    lastTouchX = x;
                    lastTouchY = y;
                }

                break;
            default:
                break;
        }

        // Schedules a repaint.
        postInvalidate();
        return true;
    }

    public void setMode(int md) {
        // An out-of-range value keeps the current mode, yet that mode's ratio is still reset and
        // reapplied below.
        if (md >= 0 && md < 11)
            mode = md;
        // Ratios are width over height: mode 2 gives 2, mode 3 gives 0.5 and mode 10 gives 16/9.
        if(mode == 0) aspectRatio = 1;
        if (mode == 1) {
            aspectRatio = 1;
        } else if (mode == 2) {
            aspectRatio = 2;
        } else if (mode == 3) {
            aspectRatio = 0.5f;
        } else if (mode == 4) {
            aspectRatio = 3.0f/2.0f;
        } else if (mode == 5) {
            aspectRatio = 2.0f/3.0f;
        } else if (mode == 6) {
            aspectRatio = 4.0f/3.0f;
        } else if (mode == 7) {
            aspectRatio = 3.0f/4.0f;
        } else if (mode == 8) {
            aspectRatio = 4.0f / 5.0f;
        } else if (mode == 9) {
            aspectRatio = 5.0f / 7.0f;
        } else if (mode == 10) {
            aspectRatio = 16.0f / 9.0f;
        }

        // Only fixed modes reset the rect; switching to free mode keeps the current crop.
        if(mode != 0 && topLeft != null) applyAspectRatio();
        postInvalidate();
    }
}
