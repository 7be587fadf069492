package com.fennotro.data;

/**
 * Boxed Integer constants; compare them with equals, not ==.
 */
public final class StatusCodes {
    public static final Integer CODE_FIVE;
    public static final Integer CODE_FOUR;
    public static final Integer CODE_ONE;
    public static final Integer CODE_THREE;
    public static final Integer CODE_TWO;

    static {
        CODE_ONE = 1;
        CODE_TWO = 2;
        CODE_THREE = 3;
        CODE_FOUR = 4;
        CODE_FIVE = 5;
    }
}
