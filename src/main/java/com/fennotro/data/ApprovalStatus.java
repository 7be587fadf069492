/*
 * Integer codes 1 to 4 for the outcome of a request that the admin approves, with PROCESSING as
 * the pending state.
 */
package com.fennotro.data;

/** Status of a request that is approved by the admin (fund request, QR collection, transfer). */
public final class ApprovalStatus {
    public static final Integer APPROVED = 1;
    public static final Integer REJECTED = 2;
    public static final Integer PROCESSING = 3;
    public static final Integer FAILED = 4;
}
