/*
 * One mini-statement line: transaction type, amount and narration, kept as the strings given. It
 * is Serializable, as MiniStatement needs for its entry list to serialize.
 */
package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;

public class MiniStatementDetails implements Serializable {
    private String txnType, amount, narration;

    public MiniStatementDetails(String txnType, String amount, String narration) {
        this.txnType = txnType;
        this.amount = amount;
        this.narration = narration;
    }

    public String getTxnType() {
        return txnType;
    }

    public String getAmount() {
        return amount;
    }

    public String getNarration() {
        return narration;
    }
}
