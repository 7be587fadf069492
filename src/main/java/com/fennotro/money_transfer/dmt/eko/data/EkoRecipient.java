/*
 * Holds one Eko recipient as six strings that the constructor sets once and getters read back.
 * There are no setters, and because the class is Serializable a recipient can be passed whole in a
 * Bundle or Intent extra.
 */
package com.fennotro.money_transfer.dmt.eko.data;

import java.io.Serializable;

public class EkoRecipient implements Serializable {
    private String recipient_id, bank, recipient_mobile, recipient_name, ifsc, account;

    /**
     * The order is id, bank, mobile, name, IFSC, account. All are Strings, so a call with two
     * values swapped still compiles.
     */
    public EkoRecipient(String recipient_id, String bank, String recipient_mobile, String recipient_name, String ifsc, String account) {
        this.recipient_id = recipient_id;
        this.bank = bank;
        this.recipient_mobile = recipient_mobile;
        this.recipient_name = recipient_name;
        this.ifsc = ifsc;
        this.account = account;
    }

    public String getRecipient_id() {
        return recipient_id;
    }

    public String getBank() {
        return bank;
    }

    public String getRecipient_mobile() {
        return recipient_mobile;
    }

    public String getRecipient_name() {
        return recipient_name;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getAccount() {
        return account;
    }
}
