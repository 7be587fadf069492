/*
 * Boxed codes whose toString() gives the "1" or "2" text that a rate carries as its type.
 */
package com.fennotro.data;

/**
 * Whether a rate is a commission or a surcharge (a rate's "type" as text; "0" is neither).
 */
public final class CommissionType {
    public static final Integer COMMISSION = 1;
    public static final Integer SURCHARGE = 2;
}
