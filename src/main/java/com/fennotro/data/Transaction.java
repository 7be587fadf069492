/*
 * Immutable, serializable record of one history entry. Every field is kept as the server's text,
 * so amounts and dates are never parsed here. The thirteen-argument constructor chains to the full
 * one with an empty customer name, so rows without a consumer name are built the same way. Getters
 * are renamed from their fields: for example, getError returns api_message and getOperatorImage
 * returns icon.
 */
package com.fennotro.data;

import java.io.Serializable;

/** One recharge or bill payment of the history, as the server lists it (all text). */
public class Transaction implements Serializable {
    private final String operator_id;
    private final String operator_name;
    private final String number;
    private final String status;
    private final String amount;
    private final String txn_id;
    private final String date;
    private final String operator_ref;
    private final String circle_id;
    private final String circle_name;
    private final String service;
    private final String api_message;
    private final String icon;
    /**
     * Only the fourteen-argument constructor sets a real value here; the shorter one stores an
     * empty string.
     */
    private final String customer_name;

    public Transaction(String operator_id, String operator_name, String number, String status, String amount, String txn_id, String date, String operator_ref, String circle_id, String circle_name, String service, String api_message, String icon, String customer_name) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.number = number;
        this.status = status;
        this.amount = amount;
        this.txn_id = txn_id;
        this.date = date;
        this.operator_ref = operator_ref;
        this.circle_id = circle_id;
        this.circle_name = circle_name;
        this.service = service;
        this.api_message = api_message;
        this.icon = icon;
        this.customer_name = customer_name;
    }

    /**
     * Takes the same arguments in the same order as the full constructor, minus the last one; for
     * example, a call with thirteen values gives a getConsumerName() that returns "".
     */
    public Transaction(String operator_id, String operator_name, String number, String status, String amount, String txn_id, String date, String operator_ref, String circle_id, String circle_name, String service, String api_message, String icon) {
        this(operator_id, operator_name, number, status, amount, txn_id, date, operator_ref, circle_id, circle_name, service, api_message, icon, "");
    }

    public String getOperatorID() {
        return operator_id;
    }

    public String getOperator() {
        return operator_name;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionID() {
        return txn_id;
    }

    /**
     * The date string is returned unparsed, so any formatting or sorting is left to the caller.
     */
    public String getTransactionDateTime() {
        return date;
    }

    public String getOperatorReference() {
        return operator_ref;
    }

    public String getCircleID() {
        return circle_id;
    }

    public String getCircle() {
        return circle_name;
    }

    public String getServiceType() {
        return service;
    }

    public String getError() {
        return api_message;
    }

    public String getOperatorImage() {
        return icon;
    }

    public String getConsumerName() {
        return customer_name;
    }
}
