/*
 * Defines boxed integer codes up to 41 and, for the wallet ledger, named transaction types that
 * alias codes 1 through 21 one for one, so a report's numeric transaction type can be matched to a
 * name.
 */
package com.fennotro.data;

/**
 * Fields are Integer objects, not int, so none is a compile-time constant: they cannot serve as
 * switch case labels, and comparisons with other boxed values should use equals or unboxing.
 */
public final class CodeConstants {
    /**
     * Each codeN holds the number N, boxed through autoboxing.
     */
    public static final Integer code1 = 1;
    public static final Integer code2 = 2;
    public static final Integer code3 = 3;
    public static final Integer code4 = 4;
    public static final Integer code5 = 5;
    public static final Integer code6 = 6;
    public static final Integer code7 = 7;
    public static final Integer code8 = 8;
    public static final Integer code9 = 9;
    public static final Integer code10 = 10;
    public static final Integer code11 = 11;
    public static final Integer code12 = 12;
    public static final Integer code13 = 13;
    public static final Integer code14 = 14;
    public static final Integer code15 = 15;
    public static final Integer code16 = 16;
    public static final Integer code17 = 17;
    public static final Integer code18 = 18;
    public static final Integer code19 = 19;
    public static final Integer code20 = 20;
    public static final Integer code21 = 21;
    public static final Integer code22 = 22;
    public static final Integer code23 = 23;
    public static final Integer code24 = 24;
    public static final Integer code25 = 25;
    public static final Integer code26 = 26;
    public static final Integer code27 = 27;
    public static final Integer code28 = 28;
    public static final Integer code29 = 29;
    public static final Integer code30 = 30;
    public static final Integer code31 = 31;
    public static final Integer code32 = 32;
    public static final Integer code34 = 34;
    public static final Integer code35 = 35;
    public static final Integer code36 = 36;
    public static final Integer code37 = 37;
    public static final Integer code38 = 38;
    public static final Integer code39 = 39;
    public static final Integer code40 = 40;
    public static final Integer code41 = 41;

    // Transaction types of the wallet ledger (transaction_type in the transaction report).
    public static final Integer RECHARGE = code1;
    public static final Integer OPERATOR_PAYMENT = code2;
    public static final Integer FUND_REQUEST = code3;
    public static final Integer FUND_TRANSFER = code4;
    public static final Integer MANUAL = code5;
    public static final Integer CASHBACK = code6;
    public static final Integer ACCOUNT_ACTIVATION = code7;
    public static final Integer COMMISSION = code8;
    /**
     * Worked example: a report row whose transaction_type is 9 equals SURCHARGE, because SURCHARGE
     * is code9 and code9 is 9.
     */
    public static final Integer SURCHARGE = code9;
    public static final Integer REFUND_COMMISSION = code10;
    public static final Integer REFUND_SURCHARGE = code11;
    public static final Integer AEPS_CREDIT = code12;
    public static final Integer ONLINE_PAYMENT = code13;
    public static final Integer SHOPPING_PAYMENT = code14;
    public static final Integer IFT_CHARGES = code15;
    public static final Integer IFT = code16;
    public static final Integer PAN_APPLICATION = code17;
    public static final Integer REFUND_ONLINE_PAYMENT = code18;
    public static final Integer FORM_CHARGE_REFUND = code19;
    public static final Integer FORM_CHARGE = code20;
    /**
     * PG_CHARGES, at 21, is the highest named type, and codes above 21 carry no name in this
     * class.
     */
    public static final Integer PG_CHARGES = code21;
}
