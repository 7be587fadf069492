/*
 * Named integer constants: a zero default under several names, plus recharge reply codes taken
 * from StatusCodes2 under transaction-specific names.
 */
package com.fennotro.data;

/**
 * Default values shared across the app.
 */
public final class Defaults {
    public static final int NONE = 0;

    /**
     * Each of these five names is an alias for NONE, so all of them are 0.
     */
    public static final int MESSAGE_TYPE = NONE;
    public static final int messageType = NONE;
    public static final int TOAST_TYPE = NONE;
    public static final int value = NONE;
    public static final int defaultValue = NONE;
    // Replies of a recharge (as StatusCodes2's).
    public static final Integer TRANSACTION_SERVICE_NOT_ACTIVE_CODE = StatusCodes2.SERVICE_NOT_ACTIVE;
    public static final Integer TRANSACTION_LOW_BALANCE_CODE = StatusCodes2.BALANCE_LOW;
    public static final Integer TRANSACTION_AMOUNT_INVALID_CODE = StatusCodes2.INVALID_AMOUNT;
    public static final Integer TRANSACTION_REQUEST_LIMIT_ERROR_CODE = StatusCodes2.TRY_AFTER_SOMETIME;
    public static final Integer TRANSACTION_CIRCLE_NOT_ACTIVE_CODE = StatusCodes2.CIRCLE_NOT_ACTIVE;
    public static final Integer TRANSACTION_OPERATOR_NOT_ACTIVE_CODE = StatusCodes2.OPERATOR_NOT_ACTIVE;
    public static final Integer TRANSACTION_RECHARGE_INSERTION_ERROR_CODE = StatusCodes2.SYSTEM_ERROR;
    public static final Integer TRANSACTION_RECHARGE_SB_DOWN_CODE = StatusCodes2.SYSTEM_DOWN;
    public static final Integer TRANSACTION_RECHARGE_SERVICE_DOWN_CODE = StatusCodes2.SERVICE_DOWN;
    /**
     * Refers to StatusCodes2.SUBMITTED. Like the others it holds the same boxed object, so equals
     * and == against the StatusCodes2 constant both hold.
     */
    public static final Integer TRANSACTION_NPCT_STATUS_UPDATE_FAIELD_CODE = StatusCodes2.SUBMITTED;
    // No record for the number (circle/operator lookup).
    public static final Integer FAILED_CODE = StatusCodes2.CODE_16;
}
