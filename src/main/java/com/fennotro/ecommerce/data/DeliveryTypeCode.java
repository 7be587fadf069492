/*
 * Holds a single delivery type code constant with the value 1.
 */
package com.fennotro.ecommerce.data;

public final class DeliveryTypeCode {
    public final static Integer codeOne = 1;
}
