/*
 * Static bridge that hands the XYZ to ARGB conversion to ColorUtils.XYZToColor; the private
 * constructor blocks instances.
 */
package colorutil;

import androidx.core.graphics.ColorUtils;

/** XYZ (D65, Y of white = 100) back to an opaque ARGB color, for color.Cam16Color. */
public final class XyzUtils {
    private XyzUtils() {
    }

    public static int xyzToColor(float x, float y, float z) {
        return ColorUtils.XYZToColor(x, y, z);
    }
}
