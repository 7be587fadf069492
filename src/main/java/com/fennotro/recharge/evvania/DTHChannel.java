/*
 * Pairs a category name with its channel list, the unit one tab shows; Java serialization covers
 * the whole list because DTHChannelDetails and ArrayList are Serializable too.
 */
package com.fennotro.recharge.evvania;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The channels of one category (one tab of the channels screen).
 */
public class DTHChannel implements Serializable {

    public String category;
    public ArrayList<DTHChannelDetails> detailsList;

    public DTHChannel(String category, ArrayList<DTHChannelDetails> detailsList) {
        this.category = category;
        this.detailsList = detailsList;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<DTHChannelDetails> getDetailsList() {
        return detailsList;
    }

    /**
     * Replaces the list reference and leaves the old list object unchanged.
     */
    public void setDetailsList(ArrayList<DTHChannelDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
