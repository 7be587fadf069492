/*
 * A plain Serializable holder for one package, kept as strings; nothing converts or checks the
 * amounts, so they keep whatever text they were built with.
 */
package com.fennotro.recharge.evvania;

import java.io.Serializable;

/**
 * One DTH package: name, the 1, 3, 6 and 12 month amounts, description, language and package id.
 */
public class DTHPlanDetails implements Serializable {

    public String packagename;
    /**
     * The one-month price; amount_3, amount_6 and amount_12 hold the three-, six- and twelve-month
     * prices, each kept as text rather than as a number.
     */
    public String amount;
    public String amount_3;
    public String amount_6;
    public String amount_12;
    public String description;
    public String package_language;
    public String packageid;

    /**
     * Eight string parameters in a fixed order (name, the four amounts from shortest period to
     * longest, description, language, id), so swapped arguments still compile.
     */
    public DTHPlanDetails(String packagename, String amount, String amount_3, String amount_6, String amount_12, String description, String package_language, String packageid) {
        this.packagename = packagename;
        this.amount = amount;
        this.amount_3 = amount_3;
        this.amount_6 = amount_6;
        this.amount_12 = amount_12;
        this.description = description;
        this.package_language = package_language;
        this.packageid = packageid;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmount_3() {
        return amount_3;
    }

    public String getAmount_6() {
        return amount_6;
    }

    public String getAmount_12() {
        return amount_12;
    }

    public String getDescription() {
        return description;
    }

    public String getPackage_language() {
        return package_language;
    }

    public String getPackageid() {
        return packageid;
    }
}
