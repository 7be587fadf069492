/*
 * Immutable serializable downline member built through either constructor. The short form sets the
 * business name, the commission fields and the mobile to empty strings, so their getters return ""
 * rather than null unless the long form is given nulls.
 */
package com.fennotro.data;

import java.io.Serializable;

/** A member of the downline: id, names, wallet balance, display id, business, commission and mobile. */
public class Member implements Serializable {
    private final String id;
    private final String firstName;
    private final String lastName;
    private final String balance;
    private final String displayID;
    private final String businessName;
    /**
     * The commission details are all strings, so compare them as text or parse them before use.
     */
    private final String commissionType;
    private final String commission;
    private final String isPercent;
    private final String mobile;

    public Member(String id, String firstName, String lastName, String balance, String displayID) {
        // Delegates with five empty strings, so a list that knows only the id, names, balance and
        // display id still yields a complete object.
        this(id, firstName, lastName, balance, displayID, "", "", "", "", "");
    }

    /**
     * Ten positional String arguments; commissionType comes before commission and isPercent, and
     * every call site must follow this order.
     */
    public Member(String id, String firstName, String lastName, String balance, String displayID, String businessName, String commissionType, String commission, String isPercent, String mobile) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.balance = balance;
        this.displayID = displayID;
        this.businessName = businessName;
        this.commissionType = commissionType;
        this.commission = commission;
        this.isPercent = isPercent;
        this.mobile = mobile;
    }

    public String getID() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBalance() {
        return balance;
    }

    public String getDisplayID() {
        return displayID;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getCommissionType() {
        return commissionType;
    }

    public String getCommission() {
        return commission;
    }

    public String getIsPercent() {
        return isPercent;
    }

    public String getMobile() {
        return mobile;
    }
}
