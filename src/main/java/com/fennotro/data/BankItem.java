package com.fennotro.data;

import java.util.ArrayList;

/** A bank of a bank list: its id and name (the name is what a bank picker shows). */
public class BankItem {
    public final String id;
    public final String name;
    public final String bankName;

    public BankItem(String id, String name) {
        this.id = id;
        this.name = name;
        this.bankName = name;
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
