/*
 * A serializable bank entry with four strings set at construction. Only the bank name and the IIN
 * can be read from outside through getters.
 */
package com.fennotro.money_transfer.aeps.teldevik.data;

import java.io.Serializable;

public class TeldevikAEPSBank implements Serializable {
    private String id, bankName, iinno, activeFlag;

    public TeldevikAEPSBank(String id, String bankName, String iinno, String activeFlag) {
        this.id = id;
        this.bankName = bankName;
        this.iinno = iinno;
        this.activeFlag = activeFlag;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIinno() {
        return iinno;
    }
}
