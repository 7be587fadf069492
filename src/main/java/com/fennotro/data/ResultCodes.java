package com.fennotro.data;

/**
 * Boxed Integers; compare with equals rather than ==.
 */
public final class ResultCodes {

    public final static Integer CODE_ONE = 1;

    public final static Integer CODE_TWO = 2;

    public final static Integer CODE_SIX = 6;
}
