/*
 * Fixed conversion data for CAM16. Each row-major 3x3 matrix is multiplied by a column vector, and
 * linearized maps an sRGB component onto the 0 to 100 scale. The private constructor allows static
 * use only.
 */
package colormath;

/**
 * The sRGB and CAM16 conversion steps color.Cam16Color reads: component linearization and the
 * three 3x3 matrices between linear sRGB, XYZ (D65, Y of white = 100) and CAM16 cone responses.
 */
public final class CamUtils {
    /**
     * The middle row holds the luminance weights, which sum to 1, so linear white (100, 100, 100)
     * maps to Y = 100.
     */
    public static final float[][] SRGB_TO_XYZ = {
            {0.41233895f, 0.35762064f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.95034478f}
    };

    public static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };

    // the inverse of XYZ_TO_CAM16RGB
    public static final float[][] CAM16RGB_TO_XYZ = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.0158415f, -0.03412294f, 1.0499644f}
    };

    private CamUtils() {
    }

    /** An 8-bit sRGB component (0-255) as linear light on the 0-100 scale. */
    public static float linearized(int rgbComponent) {
        float normalized = rgbComponent / 255.0f;
        // Dark values use the linear segment. For example, component 10 is 10/255 = 0.0392, which
        // is at most 0.04045, giving 0.0392 / 12.92 * 100, about 0.30.
        if (normalized <= 0.04045f) {
            return normalized / 12.92f * 100.0f;
        }
        // Component 255 gives ((1 + 0.055) / 1.055)^2.4 * 100 = 100.
        return (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4) * 100.0f;
    }
}
