package com.fennotro.data;

/**
 * Boxed Integers; compare with equals rather than ==.
 */
public final class TypeCodes {
    public static final Integer TYPE_ONE = 1;

    public static final Integer TYPE_TWO = 2;
}
