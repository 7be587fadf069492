/*
 * Callback receiving one ledger entry's fields, all passed as strings.
 */
package com.fennotro.data;

public interface DetailsCallback {
    void onDetailsLoaded(String ledgerEntry, String codeNumber, String amount, String flag, String walletBalance, String transactionDate, String type);
}
