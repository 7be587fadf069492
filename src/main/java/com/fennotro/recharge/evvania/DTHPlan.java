/*
 * Pairs a package type with its packages; it is Serializable along with DTHPlanDetails, so a whole
 * tab's data can be serialized at once.
 */
package com.fennotro.recharge.evvania;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The DTH packages of one package type (one tab).
 */
public class DTHPlan implements Serializable {

    public String package_type;
    public ArrayList<DTHPlanDetails> detailsList;

    public DTHPlan(String package_type, ArrayList<DTHPlanDetails> detailsList) {
        this.package_type = package_type;
        this.detailsList = detailsList;
    }

    public String getPackage_type() {
        return package_type;
    }

    public ArrayList<DTHPlanDetails> getDetailsList() {
        return detailsList;
    }

    /**
     * Swaps in another list object and leaves the previous one as it was.
     */
    public void setDetailsList(ArrayList<DTHPlanDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
