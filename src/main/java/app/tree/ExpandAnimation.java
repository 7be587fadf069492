/*
 * Animation that grows a view's height from zero toward a target height, then releases it to wrap
 * its content.
 */
package app.tree;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

    public final class ExpandAnimation extends Animation {
        public final View view;
        public final int targetHeight;

        public ExpandAnimation(int targetHeight, ViewGroup view) {
            this.view = view;
            this.targetHeight = targetHeight;
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Intermediate frames use a fraction of the target, e.g. 200 at 0.25 gives 50; the
            // last frame switches to WRAP_CONTENT so later content changes still resize the view.
            int newHeight = interpolatedTime == 1.0f
                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : (int) (targetHeight * interpolatedTime);
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
