package com.fennotro.data;

/**
 * A single boxed constant equal to 1. Compare it with equals or by unboxing.
 */
public final class FlagConstants {
    public static final Integer code1 = 1;

    // notif_type of a promotional push message.
    public static final Integer PROMOTIONAL = code1;
}
