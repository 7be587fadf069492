package com.fennotro.money_transfer.dmt.teldevik.data;

import java.io.Serializable;

public class TeldevikBeneficiary implements Serializable {
    private String bene_id, name, bankname, accno, ifsc, bankid;

    public TeldevikBeneficiary(String bene_id, String name, String bankname, String accno, String ifsc, String bankid) {
        this.bene_id = bene_id;
        this.name = name;
        this.bankname = bankname;
        this.accno = accno;
        this.ifsc = ifsc;
        this.bankid = bankid;
    }

    public String getBene_id() {
        return bene_id;
    }

    public String getName() {
        return name;
    }

    public String getBankname() {
        return bankname;
    }

    public String getAccno() {
        return accno;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBankid() {
        return bankid;
    }
}
