/*
 * Aliases of four ApprovalStatus codes, so code comparing against either class sees the same
 * Integer values. If ApprovalStatus changes, these change with it.
 */
package com.fennotro.data;

/** Status of a wrong-recharge or report entry (as ApprovalStatus; "0" is a new request). */
public final class TransactionStatus {
    public static final Integer APPROVED = ApprovalStatus.APPROVED;
    public static final Integer REJECTED = ApprovalStatus.REJECTED;
    public static final Integer PROCESSING = ApprovalStatus.PROCESSING;
    public static final Integer FAILED = ApprovalStatus.FAILED;
}
