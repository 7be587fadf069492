/*
 * Two float filter constants, fixed once in a static initializer.
 */
package app.texture;

public final class TextureFilters {
    public static final float NEAREST;
    public static final float LINEAR;

    static {
        NEAREST = 9728.0f;
        LINEAR = 9729.0f;
    }
}
