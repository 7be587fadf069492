/*
 * A serializable AEPS beneficiary record holding nine strings fixed at construction. Getters
 * expose the id, bank name, account, IFSC, name and status. The account type, verified flag and
 * merchant code are stored and serialized with the object but have no getters.
 */
package com.fennotro.money_transfer.aeps.teldevik.data;

import java.io.Serializable;

public class TeldevikAEPSBeneficiary implements Serializable {
    private String bene_id, bankname, account, ifsc, name, account_type, verified, status, merchantcode;

    public TeldevikAEPSBeneficiary(String bene_id, String bankname, String account, String ifsc, String name, String account_type, String verified, String status, String merchantcode) {
        this.bene_id = bene_id;
        this.bankname = bankname;
        this.account = account;
        this.ifsc = ifsc;
        this.name = name;
        this.account_type = account_type;
        this.verified = verified;
        this.status = status;
        this.merchantcode = merchantcode;
    }

    public String getBene_id() {
        return bene_id;
    }

    public String getBankname() {
        return bankname;
    }

    public String getAccount() {
        return account;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
