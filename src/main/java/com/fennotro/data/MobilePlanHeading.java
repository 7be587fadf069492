/*
 * Serializable group pairing a heading text with its plans. It keeps the list passed in, not a
 * copy, so later changes to that list show under the heading.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A heading inside a plan tab with the plans listed under it.
 */
public class MobilePlanHeading implements Serializable {

    public String heading;
    public ArrayList<MobilePlanDetails> detailsList;

    public MobilePlanHeading(String heading, ArrayList<MobilePlanDetails> detailsList) {
        this.heading = heading;
        this.detailsList = detailsList;
    }

    public String getHeading() {
        return heading;
    }

    public ArrayList<MobilePlanDetails> getDetailsList() {
        return detailsList;
    }
}
