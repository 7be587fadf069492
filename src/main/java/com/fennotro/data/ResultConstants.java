package com.fennotro.data;

/**
 * Two boxed constants, 1 and 2. Compare them with equals or by unboxing.
 */
public final class ResultConstants {
    public static final Integer code1 = 1;
    public static final Integer code2 = 2;

    // Kind of an offer or home tile: add money, or a service.
    public static final Integer ADD_MONEY = code1;
    public static final Integer SERVICE = code2;
}
