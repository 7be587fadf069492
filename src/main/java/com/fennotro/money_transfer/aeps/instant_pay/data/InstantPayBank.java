/*
 * A serializable pair of a bank's display name and IIN, set once in the constructor and read
 * through getters, with no setters.
 */
package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;

public class InstantPayBank implements Serializable {
    private String bank_name, bank_iin;

    public InstantPayBank(String bank_name, String bank_iin) {
        this.bank_name = bank_name;
        this.bank_iin = bank_iin;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_iin() {
        return bank_iin;
    }
}
