/*
 * Stand-in for the QR scanner library's view finder type (not served by a registry): what a
 * ScannerView draws over the camera preview.
 */
package viewfinder;

import android.graphics.Rect;

public interface FinderOverlay {
    Rect getFramingRect();
}
