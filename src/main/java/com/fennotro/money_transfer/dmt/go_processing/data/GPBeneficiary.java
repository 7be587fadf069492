/*
 * Holds one beneficiary record as fourteen strings: its identity and bank details, then status and
 * availability flags. The constructor fixes every value and getters read them back. Being
 * Serializable, a whole record can be passed between screens as an extra.
 */
package com.fennotro.money_transfer.dmt.go_processing.data;

import java.io.Serializable;

public class GPBeneficiary implements Serializable {
    /**
     * Every value stays as the raw text it was given; nothing is checked or converted, and any
     * field is null if null was passed.
     */
    private String beneficiary_id, beneficiary_name, beneficiary_type, beneficiary_account_no, beneficiary_bank_name, beneficiary_bank_code, beneficiary_ifsc_code, is_active, is_verified, verified_on, verification_available, delete_available, disabled_available, enable_available;

    /**
     * Parameters follow the field order exactly: id, name, type, account, bank name, bank code,
     * IFSC, then the seven status and availability flags. All are Strings, so a misordered call
     * compiles without complaint.
     */
    public GPBeneficiary(String beneficiary_id, String beneficiary_name, String beneficiary_type, String beneficiary_account_no, String beneficiary_bank_name, String beneficiary_bank_code, String beneficiary_ifsc_code, String is_active, String is_verified, String verified_on, String verification_available, String delete_available, String disabled_available, String enable_available) {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.beneficiary_type = beneficiary_type;
        this.beneficiary_account_no = beneficiary_account_no;
        this.beneficiary_bank_name = beneficiary_bank_name;
        this.beneficiary_bank_code = beneficiary_bank_code;
        this.beneficiary_ifsc_code = beneficiary_ifsc_code;
        this.is_active = is_active;
        this.is_verified = is_verified;
        this.verified_on = verified_on;
        this.verification_available = verification_available;
        this.delete_available = delete_available;
        this.disabled_available = disabled_available;
        this.enable_available = enable_available;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getBeneficiary_account_no() {
        return beneficiary_account_no;
    }

    public String getBeneficiary_bank_name() {
        return beneficiary_bank_name;
    }

    public String getBeneficiary_bank_code() {
        return beneficiary_bank_code;
    }

    public String getBeneficiary_ifsc_code() {
        return beneficiary_ifsc_code;
    }

    /**
     * The flags are returned as the strings received and this class never parses them, so callers
     * compare text rather than booleans.
     */
    public String getIs_active() {
        return is_active;
    }

    public String getVerification_available() {
        return verification_available;
    }

    public String getDelete_available() {
        return delete_available;
    }

    public String getDisabled_available() {
        return disabled_available;
    }

    public String getEnable_available() {
        return enable_available;
    }
}
