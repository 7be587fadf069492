/*
 * Boxed integer codes 1, 2 and 6, with aliases used as service request types.
 */
package com.fennotro.data;

public final class ResultCodes {

    public final static Integer CODE_ONE = 1;

    public final static Integer CODE_TWO = 2;

    public final static Integer CODE_SIX = 6;

    // Request types of a service activation: DMT, AePS, micro-ATM.
    public final static Integer DMT = CODE_ONE;
    public final static Integer AEPS = CODE_TWO;
    public final static Integer MATM = CODE_SIX;
    /**
     * DMT_1, DMT_2 and DMT_5 are second names for 1, 2 and 6.
     */
    public final static Integer DMT_1 = DMT;
    public final static Integer DMT_2 = AEPS;
    public final static Integer DMT_5 = MATM;
}
