/*
 * Immutable, serializable description of one UPI payment option. It holds the app shown to the
 * member (name, logo and package name) and the payee account the app pays into (UPI id, bank id,
 * bank name and holder name). All fields are public and final, and the getters return them
 * unchanged, so callers can read a value either way.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A UPI app the backend offers for adding money, with the payee account it pays into.
 */
public final class UPIApp implements Serializable {
    /**
     * id has no getter; callers read it through the public field.
     */
    public final String id;
    public final String appName;
    public final String appLogo;
    public final String appPackageName;
    public final String upiId;
    public final String bankId;
    public final String bankName;
    public final String acHolderName;

    public UPIApp(String id, String appName, String appLogo, String appPackageName, String upiId, String bankId, String bankName, String acHolderName) {
        this.id = id;
        this.appName = appName;
        this.appLogo = appLogo;
        this.appPackageName = appPackageName;
        this.upiId = upiId;
        this.bankId = bankId;
        this.bankName = bankName;
        this.acHolderName = acHolderName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getUpiId() {
        return upiId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAcHolderName() {
        return acHolderName;
    }
}
