/*
 * Holds three return type code constants numbered 1 through 3.
 */
package com.fennotro.ecommerce.data;

public final class ReturnTypeCodes {
    public final static Integer codeOne = 1;
    public final static Integer codeTwo = 2;
    public final static Integer codeThree = 3;
}
