/*
 * Holds one beneficiary together with the id of its sender as seven strings. The constructor sets
 * them once and getters read them. Being Serializable, it can be passed whole as an extra.
 */
package com.fennotro.money_transfer.dmt.netlink.data;

import java.io.Serializable;

public class NetlinkBeneficiary implements Serializable {
    private String name, mobile, bank_name, account_no, ifsc, beneficiary_id, sender_id;

    /**
     * The order here is name, mobile, bank name, account, IFSC, then beneficiary id and sender id,
     * which differs from the id-first order of the other beneficiary types. All are Strings, so a
     * swap compiles.
     */
    public NetlinkBeneficiary(String name, String mobile, String bank_name, String account_no, String ifsc, String beneficiary_id, String sender_id) {
        this.name = name;
        this.mobile = mobile;
        this.bank_name = bank_name;
        this.account_no = account_no;
        this.ifsc = ifsc;
        this.beneficiary_id = beneficiary_id;
        this.sender_id = sender_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getSender_id() {
        return sender_id;
    }
}
