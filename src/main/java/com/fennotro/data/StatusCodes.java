/*
 * Integer constants for transaction status and reply codes. The status names are built on five
 * numbered CODE_ values, so related names share one boxed object.
 */
package com.fennotro.data;

public final class StatusCodes {
    public static final Integer CODE_FIVE;
    public static final Integer CODE_FOUR;
    public static final Integer CODE_ONE;
    public static final Integer CODE_THREE;
    public static final Integer CODE_TWO;

    static {
        // Runs before the field initializers below, which read these values.
        CODE_ONE = 1;
        CODE_TWO = 2;
        CODE_THREE = 3;
        CODE_FOUR = 4;
        CODE_FIVE = 5;
    }

    // Status of a transaction.
    public static final Integer SUCCESS = CODE_ONE;
    /**
     * FAILED is 3 and PENDING is 2, so the numeric order is SUCCESS 1, PENDING 2, FAILED 3, REFUND
     * 4, REQUEST 5.
     */
    public static final Integer FAILED = CODE_THREE;
    public static final Integer PENDING = CODE_TWO;
    public static final Integer REFUND = CODE_FOUR;
    public static final Integer REQUEST = CODE_FIVE;
    /**
     * SUCCESS_STATUS and ACCEPT_STATUS alias SUCCESS (1) and PENDING (2).
     */
    public static final Integer SUCCESS_STATUS = SUCCESS;
    public static final Integer ACCEPT_STATUS = PENDING;
    // Reply codes, as StatusCodes2's of the same names.
    public static final Integer CODE_27 = StatusCodes2.CODE_27;
    public static final Integer CODE_34 = StatusCodes2.CODE_34;
    public static final Integer CODE_35 = StatusCodes2.CODE_35;
    public static final Integer CODE_75 = StatusCodes2.CODE_75;
    public static final Integer CODE_79 = StatusCodes2.CODE_79;
    public static final Integer CODE_80 = StatusCodes2.CODE_80;
    public static final Integer CODE_81 = StatusCodes2.CODE_81;
    public static final Integer CODE_82 = StatusCodes2.CODE_82;
    // Recharge status popup: success, failed (anything else is pending).
    public static final Integer CODE_84 = SUCCESS;
    public static final Integer CODE_85 = FAILED;
}
