package com.fennotro.data;

/**
 * Two boxed constants, 1 and 2. Compare them with equals or by unboxing.
 */
public final class ResultConstants {
    public static final Integer code1 = 1;
    public static final Integer code2 = 2;
}
