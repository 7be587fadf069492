/*
 * Serializable topic holder of a title and its ordered lines. The list is stored as passed, so
 * readers depend on its first and last entries keeping their header and footer roles.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One help topic: its title and its lines (the first is the header, the last the footer). Passed to
 * HelpDetails as the serializable "Help" extra.
 */
public class RechargeHelp implements Serializable {

    public String title;
    public ArrayList<String> dataList;

    public RechargeHelp(String title, ArrayList<String> dataList) {
        this.title = title;
        this.dataList = dataList;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }
}
