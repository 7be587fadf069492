package com.fennotro.data;

/**
 * Two boxed constants, 1 and 2. Compare them with equals or by unboxing.
 */
public final class TypeConstants {
	public static final Integer code1 = 1;
	public static final Integer code2 = 2;

    // Kind of a cashback, charge or commission amount: code1 a percent, code2 rupees (as MyCommission shows rates).
    public static final Integer PERCENT = code1;
    public static final Integer FLAT = code2;
    public static final Integer percentage = PERCENT;
}
