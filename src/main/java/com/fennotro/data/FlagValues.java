/*
 * Boxed on/off flag values: 1 for on, 0 for off.
 */
package com.fennotro.data;

public final class FlagValues {
    public static final Integer FLAG_ON = 1;

    public static final Integer FLAG_OFF = 0;
}
