package com.fennotro.data;

/**
 * Two boxed constants, 1 and 2. Compare them with equals or by unboxing.
 */
public final class TypeConstants {
	public static final Integer code1 = 1;
	public static final Integer code2 = 2;

    // Kind of a cashback or commission amount.
    public static final Integer FLAT = code1;
    public static final Integer PERCENT = code2;
    public static final Integer percentage = PERCENT;
}
