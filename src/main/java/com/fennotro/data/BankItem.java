/*
 * Immutable bank entry whose two naming pairs, id/name and bankId/bankName, always hold the same
 * values.
 */
package com.fennotro.data;

import java.util.ArrayList;

/** A bank of a bank list: its id and name (the name is what a bank picker shows). */
public class BankItem {
    public final String id;
    public final String name;
    public final String bankName;
    public final String bankId;
    public final String ifscCode;

    public BankItem(String id, String name) {
        this.id = id;
        this.name = name;
        this.bankName = name;
        this.bankId = id;
        // A bank built from an id and a name gets an empty IFSC, never null.
        this.ifscCode = "";
    }

    // A bank of a search result: its name, branch IFSC and number.
    public BankItem(String name, String ifscCode, int number) {
        this.id = String.valueOf(number);
        this.name = name;
        this.bankName = name;
        this.bankId = id;
        this.ifscCode = ifscCode;
    }

    // True when the list holds a bank with this id and this name (the picked bank was not
    // changed by hand afterwards).
    public static boolean isValidBank(String id, String name, ArrayList<BankItem> banks) {
        for (BankItem bank : banks) {
            if (bank.id.equals(id) && bank.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
