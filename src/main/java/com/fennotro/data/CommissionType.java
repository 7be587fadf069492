package com.fennotro.data;

/**
 * Whether a rate is a commission or a surcharge (the is-surcharge flag as text).
 */
public final class CommissionType {
    public static final Integer COMMISSION = 0;
    public static final Integer SURCHARGE = 1;
}
