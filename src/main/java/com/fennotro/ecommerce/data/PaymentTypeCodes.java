/*
 * Holds two payment type code constants, 1 and 2.
 */
package com.fennotro.ecommerce.data;

public final class PaymentTypeCodes {
    public final static Integer codeOne = 1;
    public final static Integer codeTwo = 2;
}
