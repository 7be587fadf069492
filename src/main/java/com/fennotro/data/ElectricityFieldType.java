/*
 * Defines the codes as boxed Integers assigned in a static block, so each is a fixed constant once
 * the class loads.
 */
package com.fennotro.data;

/**
 * Boxed Integer codes of the extra field an electricity provider asks for (its "validator2");
 * compare their toString() with the text. NONE ("0") means no extra field.
 */
public final class ElectricityFieldType {
    public static final Integer NONE;
    public static final Integer SUBDIVISION;
    public static final Integer CYCLE_NUMBER;
    public static final Integer BILLING_UNIT;
    public static final Integer ACCOUNT_NUMBER;
    public static final Integer CITY;

    static {
        NONE = 0;
        SUBDIVISION = 1;
        CYCLE_NUMBER = 2;
        BILLING_UNIT = 3;
        ACCOUNT_NUMBER = 4;
        // Codes run from 0 to 5 in declaration order; CITY.toString() gives "5", which is the text
        // a provider's parameter must equal.
        CITY = 5;
    }
}
