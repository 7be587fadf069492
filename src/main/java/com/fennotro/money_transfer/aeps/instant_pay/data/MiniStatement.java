/*
 * Groups the mini-statement entries under one date string. The list is stored by reference and not
 * copied, so later changes to the list passed in show here; setDetailsList replaces it whole.
 */
package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MiniStatement implements Serializable {
    private String date;
    private ArrayList<MiniStatementDetails> detailsList;

    public MiniStatement(String date, ArrayList<MiniStatementDetails> detailsList) {
        this.date = date;
        this.detailsList = detailsList;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<MiniStatementDetails> getDetailsList() {
        return detailsList;
    }

    public void setDetailsList(ArrayList<MiniStatementDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
