/*
 * Immutable serializable record of one payout account. It is set whole in the constructor and read
 * through getters; there are no setters, so an edited account means building a new instance.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A bank account the user saved for payouts.
 */
public class CustomerBank implements Serializable {
    /**
     * Every value is kept as text, so an account number such as "0012345" keeps its leading zeros.
     */
    private final String id, ac_holder_name, bank_id, bank_name, ac_type, ac_number, ifsc, branch, mobile_number;

    /**
     * All nine arguments are positional Strings, so swapping two (ifsc and branch, say) compiles
     * but stores wrong data; follow the declared order.
     */
    public CustomerBank(String id, String ac_holder_name, String bank_id, String bank_name, String ac_type, String ac_number,
                        String ifsc, String branch, String mobile_number) {
        this.id = id;
        this.ac_holder_name = ac_holder_name;
        this.bank_id = bank_id;
        this.bank_name = bank_name;
        this.ac_type = ac_type;
        this.ac_number = ac_number;
        this.ifsc = ifsc;
        this.branch = branch;
        this.mobile_number = mobile_number;
    }

    public String getId() {
        return id;
    }

    public String getAc_holder_name() {
        return ac_holder_name;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAc_type() {
        return ac_type;
    }

    public String getAc_number() {
        return ac_number;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBranch() {
        return branch;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
