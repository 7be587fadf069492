package com.fennotro.data;

/**
 * Boxed Integers; compare with equals rather than ==.
 */
public final class TypeCodes {
    public static final Integer TYPE_ONE = 1;

    public static final Integer TYPE_TWO = 2;

    // The settlement menu's recharge-wallet tile.
    public static final Integer RECHARGE_WALLET = TYPE_ONE;
}
