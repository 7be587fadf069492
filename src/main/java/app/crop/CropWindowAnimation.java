package app.crop;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.fennotro.ViewUtils;
import com.theartofdev.edmodo.cropper.CropOverlayView;

/**
 * Custom animation class to resize the crop rectangle to the given target rectangle.<br>
 * Animate to location for Size(w/h) and Location(x/y) simultaneously.
 */

public final class CropWindowAnimation extends Animation implements Animation.AnimationListener {

  /**
   * Callers fill the start and end values before starting; the constructor leaves them zeroed. The
   * point arrays hold 8 values each.
   */
  public final float[] startPoints;
  public final float[] endPoints;
  public final RectF startRect;
  public final RectF endRect;
  /**
   * 9 values each, in the layout used by Matrix.getValues and setValues.
   */
  public final float[] startMatrix;
  public final float[] endMatrix;
  public final RectF cropRect;
  /**
   * The current arrays and cropRect are reused on every frame, so no objects are allocated while
   * animating.
   */
  public final float[] currentPoints;
  public final float[] currentMatrix;
  /** The handler to the image to update the current size of the image while resizing */
  public final ImageView imageView;
  /** The handler to the crop overlay to update the current size of the crop rect while resizing. */
  public final CropOverlayView cropOverlay;

  public CropWindowAnimation(ImageView imageView, CropOverlayView cropOverlay) {

    this.startPoints = new float[8];
    this.endPoints = new float[8];
    this.startRect = new RectF();
    this.endRect = new RectF();
    this.startMatrix = new float[9];
    this.endMatrix = new float[9];
    this.cropRect = new RectF();
    this.currentPoints = new float[8];
    this.currentMatrix = new float[9];
    this.imageView = imageView;
    this.cropOverlay = cropOverlay;

    // Runs for 300 ms. setFillAfter keeps the final frame applied after the end.
    this.setDuration(300);
    this.setFillAfter(true);
    this.setInterpolator(new AccelerateDecelerateInterpolator());
    this.setAnimationListener(this);
  }

  @Override
  public void applyTransformation(float interpolatedTime, Transformation t) {

    // Adjust the crop window.
    float l = ViewUtils.interpolate(endRect.left, startRect.left, interpolatedTime, startRect.left);
    float t2 = ViewUtils.interpolate(endRect.top, startRect.top, interpolatedTime, startRect.top);
    float r = ViewUtils.interpolate(endRect.right, startRect.right, interpolatedTime, startRect.right);
    float b = ViewUtils.interpolate(endRect.bottom, startRect.bottom, interpolatedTime, startRect.bottom);
    cropRect.set(l, t2, r, b);
    cropOverlay.setCropWindowRect(cropRect);
    // Adjust the mapping for the current crop window.
    for (int i = 0; i < currentPoints.length; i++) {
      currentPoints[i] = ViewUtils.interpolate(endPoints[i], startPoints[i], interpolatedTime, startPoints[i]);
    }
    // The bounds are clamped against the image view's current size.
    cropOverlay.setBounds(currentPoints, imageView.getWidth(), imageView.getHeight());

    // Adjust the image matrix for the current crop window.
    for (int i = 0; i < currentMatrix.length; i++) {
      currentMatrix[i] = ViewUtils.interpolate(endMatrix[i], startMatrix[i], interpolatedTime, startMatrix[i]);
    }
    // The values are written into the view's matrix and set back, because the view only picks up a
    // matrix passed to setImageMatrix.
    Matrix m = imageView.getImageMatrix();
    m.setValues(currentMatrix);
    imageView.setImageMatrix(m);

    // invalidate views to redraw
    imageView.invalidate();
    cropOverlay.invalidate();
  }

  @Override
  public void onAnimationStart(Animation animation) {
    // Do nothing.
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    // Do nothing.
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // The last frame has already written its values into both views, so clearing the animation
    // keeps the final state.
    imageView.clearAnimation();
  }
}
