/*
 * Immutable serializable record of one received UPI payment, built whole from positional Strings
 * and read only through getters.
 */
package com.fennotro.data;

import java.io.Serializable;

/** One QR collection (a UPI payment received): payer, date, ids, amount and refund status. */
public class QRCollection implements Serializable {
    private final String customerName;
    private final String transactionDate;
    private final String transactionID;
    private final String upiReferenceNumber;
    private final String businessName;
    private final String displayID;
    /**
     * Kept as text as received; parse it before summing collections, since adding the strings
     * would join them.
     */
    private final String amount;
    private final String status;

    /**
     * Eight String parameters with no checks; transactionID and upiReferenceNumber sit next to
     * each other, so a swapped call compiles and stores the ids in the wrong fields.
     */
    public QRCollection(String customerName, String transactionDate, String transactionID, String upiReferenceNumber, String businessName, String displayID, String amount, String status) {
        this.customerName = customerName;
        this.transactionDate = transactionDate;
        this.transactionID = transactionID;
        this.upiReferenceNumber = upiReferenceNumber;
        this.businessName = businessName;
        this.displayID = displayID;
        this.amount = amount;
        this.status = status;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getUpiReferenceNumber() {
        return upiReferenceNumber;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getDisplayID() {
        return displayID;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
