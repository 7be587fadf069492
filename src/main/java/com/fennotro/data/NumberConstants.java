/*
 * Holds the integers one, two and three as shared boxed constants.
 */
package com.fennotro.data;

public final class NumberConstants {
    public static final Integer VALUE_ONE = 1;
    public static final Integer VALUE_TWO = 2;
    public static final Integer VALUE_THREE = 3;
}
