/*
 * Serializable tab of plans with two shapes chosen by jio: when it is true, readers use
 * headingList, and otherwise detailsList.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One plan tab: its type (the tab title) and either a flat list of plans or, when jio is true, a
 * list of headings each holding plans.
 */
public class MobilePlan implements Serializable {

    public String type;
    public ArrayList<MobilePlanDetails> detailsList;
    /**
     * Boxed Boolean, so it can be null; test it with Boolean.TRUE.equals to avoid an unboxing
     * exception.
     */
    public Boolean jio;
    public ArrayList<MobilePlanHeading> headingList;

    /**
     * Both lists are stored as passed, with no copying or null checks, so check the one that jio
     * selects.
     */
    public MobilePlan(String type, ArrayList<MobilePlanDetails> detailsList, Boolean jio, ArrayList<MobilePlanHeading> headingList) {
        this.type = type;
        this.detailsList = detailsList;
        this.jio = jio;
        this.headingList = headingList;
    }

    public String getType() {
        return type;
    }

    public ArrayList<MobilePlanDetails> getDetailsList() {
        return detailsList;
    }

    public Boolean getJio() {
        return jio;
    }

    public ArrayList<MobilePlanHeading> getHeadingList() {
        return headingList;
    }
}
