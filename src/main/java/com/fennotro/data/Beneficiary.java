/*
 * Serializable money-transfer beneficiary record holding a code, name, account number, account
 * type, IFSC and bank name, all as strings.
 */
package com.fennotro.data;

import java.io.Serializable;

public class Beneficiary implements Serializable {
    private String beneficiaryCode, beneficiaryName, accountNumber, accountType, ifsc, bankname;

    /**
     * Values are kept exactly as passed, so nulls and empty strings are stored unchanged.
     */
    public Beneficiary(String beneficiaryCode, String beneficiaryName, String accountNumber, String accountType, String ifsc, String bankname) {
        this.beneficiaryCode = beneficiaryCode;
        this.beneficiaryName = beneficiaryName;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
        this.ifsc = ifsc;
        this.bankname = bankname;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getIFSC() {
        return ifsc;
    }

    public String getBankname() {
        return bankname;
    }
}
