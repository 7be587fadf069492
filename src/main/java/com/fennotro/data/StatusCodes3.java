/*
 * Boxed status numbers 1 to 3, with VERIFIED as another name for 1.
 */
package com.fennotro.data;

public final class StatusCodes3 {
    public final static Integer STATUS_ONE = 1;
    public final static Integer STATUS_TWO = 2;
    public final static Integer STATUS_THREE = 3;

    public final static Integer VERIFIED = STATUS_ONE;
}
