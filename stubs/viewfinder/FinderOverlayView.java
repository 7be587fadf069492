/*
 * Stand-in for the QR scanner library's default view finder: a plain view whose framing rect is
 * the centred square (or 3:4 box) the scanner reads from.
 */
package viewfinder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class FinderOverlayView extends View implements FinderOverlay {
    private boolean squareViewFinder;

    public FinderOverlayView(Context context) {
        super(context);
    }

    public void setSquareViewFinder(boolean squareViewFinder) {
        this.squareViewFinder = squareViewFinder;
    }

    @Override
    public Rect getFramingRect() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        int width = getWidth() * 3 / 4;
        int height = squareViewFinder ? width : width * 3 / 4;
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
