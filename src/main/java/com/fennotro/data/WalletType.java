/*
 * Boxed codes 1 to 3 for the three wallets. RECHARGE, DMT and AEPS are aliases of the same Integer
 * objects, so either name compares equal.
 */
package com.fennotro.data;

/** The member's wallets: main (recharge), DMT and AEPS. */
public final class WalletType {
    public static final Integer MAIN_WALLET = 1;
    public static final Integer DMT_WALLET = 2;
    public static final Integer AEPS_WALLET = 3;
    public static final Integer RECHARGE = MAIN_WALLET;
    public static final Integer DMT = DMT_WALLET;
    public static final Integer AEPS = AEPS_WALLET;
}
