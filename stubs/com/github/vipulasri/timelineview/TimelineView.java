/*
 * Stand-in for vipulasri's timelineview (not served on Maven Central): the marker and line of one
 * step of a timeline, drawn as a solid dot.
 */
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    public static final int NORMAL = 0;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setColor(Color.parseColor("#1565C0"));
    }

    /** The line's kind; every kind is drawn as the same dot here. */
    public void initLine(int lineType) {
        invalidate();
    }

    /** A reached step shows this marker in place of the dot. */
    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (marker != null) {
            marker.setBounds(0, 0, getWidth(), getHeight());
            marker.draw(canvas);
            return;
        }
        // No connecting line is drawn and no layout attribute is read, so the colour is fixed. The
        // radius is a quarter of the shorter side, for example 8 on a 32 by 48 view.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, markerPaint);
    }
}
