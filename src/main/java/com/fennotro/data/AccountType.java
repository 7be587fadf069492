/*
 * Integer codes for account kinds. SAVINGS is an alias of SAVING, and both equal 1.
 */
package com.fennotro.data;

/** Kind of a bank account: savings or current. */
public final class AccountType {
    public static final Integer SAVING = 1;
    public static final Integer SAVINGS = SAVING;
    public static final Integer CURRENT = 2;
}
