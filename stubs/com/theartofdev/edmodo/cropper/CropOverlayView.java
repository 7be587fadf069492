/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropOverlayView (Android Image Cropper, not served by a
 * registry): the crop window drawn over the image, holding its rectangle and the image bounds.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CropOverlayView extends View {

    private final RectF cropWindowRect = new RectF();
    private final float[] boundsPoints = new float[8];
    private int viewWidth;
    private int viewHeight;

    public CropOverlayView(Context context) {
        super(context);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No onDraw is overridden, so invalidate repaints nothing; the library's view draws this crop
     * window.
     */
    public void setCropWindowRect(RectF rect) {
        cropWindowRect.set(rect);
        invalidate();
    }

    public void setBounds(float[] boundsPoints, int viewWidth, int viewHeight) {
        System.arraycopy(boundsPoints, 0, this.boundsPoints, 0, Math.min(boundsPoints.length, this.boundsPoints.length));
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }
}
