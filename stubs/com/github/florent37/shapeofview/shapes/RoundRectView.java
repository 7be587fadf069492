/*
 * Stand-in for com.github.florent37.shapeofview.shapes.RoundRectView (shapeofview, not served by a
 * registry): a plain FrameLayout holding its children, with the border colour the callers set.
 */
package com.github.florent37.shapeofview.shapes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundRectView extends FrameLayout {

    private int borderColor;

    public RoundRectView(Context context) {
        super(context);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The colour is kept and read back but never drawn, while shapeofview draws the border in it.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }
}
