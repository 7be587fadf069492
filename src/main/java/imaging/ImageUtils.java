/*
 * One static helper that only switches on adjust-view-bounds, leaving the view's size, scale type
 * and image unchanged.
 */
package imaging;

import android.widget.ImageView;

/**
 * Image view helpers of the service grids.
 */
public final class ImageUtils {

    /**
     * Lets the icon keep its aspect ratio inside the width its layout params were given.
     */
    public static void adjustImageView(ImageView imageView) {
        imageView.setAdjustViewBounds(true);
    }
}
