/*
 * Serializable plan record with public fields and matching getters; all five values stay as text.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * An OTT subscription plan: plan id, the operator's plan code, duration (text and days) and amount.
 */
public class OTTPlan implements Serializable {

    public String plan_id;
    public String planCode;
    public String duration;
    /**
     * duration holds the text form, while duration_in_days holds the count as a string; parse it
     * before any date arithmetic.
     */
    public String duration_in_days;
    public String amount;

    public OTTPlan(String plan_id, String planCode, String duration, String duration_in_days, String amount) {
        this.plan_id = plan_id;
        this.planCode = planCode;
        this.duration = duration;
        this.duration_in_days = duration_in_days;
        this.amount = amount;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public String getPlanCode() {
        return planCode;
    }

    public String getDuration() {
        return duration;
    }

    public String getDuration_in_days() {
        return duration_in_days;
    }

    public String getAmount() {
        return amount;
    }
}
