/*
 * Integer constants for server reply codes: twelve CODE_ values set in the static block, named
 * recharge replies copied from StatusCodes2, and package access codes. The values are boxed
 * Integers, so compare them with equals or intValue; == on values above 127, such as 201, may
 * compare distinct objects.
 */
package com.fennotro.data;

public final class ResponseCodes {
    public static final Integer CODE_201;
    public static final Integer CODE_202;
    public static final Integer CODE_216;
    public static final Integer CODE_217;
    public static final Integer CODE_23;
    public static final Integer CODE_253;
    public static final Integer CODE_271;
    public static final Integer CODE_272;
    public static final Integer CODE_273;
    public static final Integer CODE_277;
    public static final Integer CODE_72;
    public static final Integer CODE_73;

    static {
        // Each blank final CODE_ field must be assigned exactly once in this block, or the class
        // doesn't compile.
        CODE_201 = 201;
        CODE_202 = 202;
        CODE_216 = 216;
        CODE_217 = 217;
        CODE_271 = 271;
        CODE_272 = 272;
        CODE_273 = 273;
        CODE_277 = 277;
        CODE_72 = 72;
        CODE_73 = 73;
        CODE_23 = 23;
        CODE_253 = 253;
    }

    // Replies of a recharge (as StatusCodes2's).
    public static final Integer REQUEST_SUBMITTED = StatusCodes2.REQUEST_SUBMITTED;
    public static final Integer SERVICE_NOT_ACTIVE = StatusCodes2.SERVICE_NOT_ACTIVE;
    /**
     * LOW_BALANCE and TRY_LATER take StatusCodes2's BALANCE_LOW and TRY_AFTER_SOMETIME; the other
     * names match.
     */
    public static final Integer LOW_BALANCE = StatusCodes2.BALANCE_LOW;
    public static final Integer INVALID_AMOUNT = StatusCodes2.INVALID_AMOUNT;
    public static final Integer TRY_LATER = StatusCodes2.TRY_AFTER_SOMETIME;
    public static final Integer CIRCLE_NOT_ACTIVE = StatusCodes2.CIRCLE_NOT_ACTIVE;
    public static final Integer OPERATOR_NOT_ACTIVE = StatusCodes2.OPERATOR_NOT_ACTIVE;
    public static final Integer SYSTEM_ERROR = StatusCodes2.SYSTEM_ERROR;
    public static final Integer SYSTEM_DOWN = StatusCodes2.SYSTEM_DOWN;
    public static final Integer SERVICE_DOWN = StatusCodes2.SERVICE_DOWN;
    // Permission and access codes of the member's package.
    public static final Integer ACCESS_CODE = 1;
    public static final Integer UTI_ACCESS = 16;
    /**
     * ACCESS_CODE and UTI_REGISTRATION share the value 1, so the number alone can't tell them
     * apart.
     */
    public static final Integer UTI_REGISTRATION = 1;
    public static final Integer UTI_COUPON = 2;
}
