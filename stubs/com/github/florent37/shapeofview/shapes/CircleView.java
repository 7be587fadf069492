/*
 * Stand-in for com.github.florent37.shapeofview.shapes.CircleView (shapeofview, not served by a
 * registry): a plain FrameLayout holding its children, no circular clip.
 */
package com.github.florent37.shapeofview.shapes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CircleView extends FrameLayout {

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
