/*
 * Holds one beneficiary as seven strings that the constructor fixes and getters read back; there
 * are no setters. Being Serializable, it can be handed between screens as an extra.
 */
package com.fennotro.money_transfer.dmt.instant_pay.data;

import java.io.Serializable;

public class INSTPayBeneficiary implements Serializable {
    private String beneficiary_id, bene_name, bene_mobile, account, bank, status, ifsc;

    /**
     * The order is id, name, mobile, account, bank, status, IFSC. All are Strings, so a swapped
     * pair compiles without any error.
     */
    public INSTPayBeneficiary(String beneficiary_id, String bene_name, String bene_mobile, String account, String bank, String status, String ifsc) {
        this.beneficiary_id = beneficiary_id;
        this.bene_name = bene_name;
        this.bene_mobile = bene_mobile;
        this.account = account;
        this.bank = bank;
        this.status = status;
        this.ifsc = ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBene_name() {
        return bene_name;
    }

    public String getBene_mobile() {
        return bene_mobile;
    }

    public String getAccount() {
        return account;
    }

    public String getBank() {
        return bank;
    }

    public String getIfsc() {
        return ifsc;
    }
}
