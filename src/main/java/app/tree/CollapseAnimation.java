package app.tree;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Extension of android's Animation class to animate the contraction
 * of tree nodes; the view is hidden once the animation ends.
 */
public final class CollapseAnimation extends Animation {

    public final View view;
    public final int startHeight;

    public CollapseAnimation(int startHeight, ViewGroup view) {
        this.view = view;
        this.startHeight = startHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // On the final frame the view is hidden and the height is left at its last value.
        // expandNode resets the height to 0 before showing the view again.
        if (interpolatedTime == 1.0f) {
            view.setVisibility(View.GONE);
        } else {
            // Shrinks linearly: start 300 at 0.25 gives 300 - 75 = 225.
            view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
