/*
 * Serializable record of a beneficiary for AEPS payouts. Every value is held as a String and read
 * through getters.
 */
package com.fennotro.data;

import java.io.Serializable;

public class AEPSBeneficiary implements Serializable {
    private String beneficiary_id, beneficiary_name, account_number, ifsc_code, bank_name, bank_id, is_active, status;

    /**
     * Values are stored exactly as passed, in this order: id, name, account number, IFSC, bank
     * name, active flag and status. None of them is checked.
     */
    public AEPSBeneficiary(String beneficiary_id, String beneficiary_name, String account_number, String ifsc_code, String bank_name, String is_active, String status) {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.account_number = account_number;
        this.ifsc_code = ifsc_code;
        this.bank_name = bank_name;
        this.is_active = is_active;
        this.status = status;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getStatus() {
        return status;
    }
}
