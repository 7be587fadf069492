/*
 * Serializable, text-only plan row reused both in flat plan lists and under headings. The amount
 * and validity stay as the strings received, so parse the amount before comparing or adding.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One mobile plan: description, amount and validity.
 */
public class MobilePlanDetails implements Serializable {

    public String description;
    public String rechargeAmount;
    public String validity;

    public MobilePlanDetails(String description, String rechargeAmount, String validity) {
        this.description = description;
        this.rechargeAmount = rechargeAmount;
        this.validity = validity;
    }

    public String getDescription() {
        return description;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getValidity() {
        return validity;
    }
}
