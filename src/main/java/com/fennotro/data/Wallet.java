/*
 * Immutable, serializable row of a wallet ledger. Amounts are BigDecimal, so sums and display keep
 * their exact decimal digits. The six-argument constructor chains to the full one with an empty
 * number.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.math.BigDecimal;

/** One entry of a wallet summary: date, credit, debit, balance after it, remark, type, number. */
public class Wallet implements Serializable {
    private final String date;
    /**
     * credit, debit and balance are stored as passed. WalletAdapter prints them with
     * toPlainString, so each must be non-null for its row to be drawn.
     */
    private final BigDecimal credit;
    private final BigDecimal debit;
    private final BigDecimal balance;
    private final String remark;
    private final String transactionType;
    /**
     * number is an empty string for rows built without it.
     */
    private final String number;

    public Wallet(String date, BigDecimal credit, BigDecimal debit, BigDecimal balance, String remark, String transactionType, String number) {
        this.date = date;
        this.credit = credit;
        this.debit = debit;
        this.balance = balance;
        this.remark = remark;
        this.transactionType = transactionType;
        this.number = number;
    }

    public Wallet(String date, BigDecimal credit, BigDecimal debit, BigDecimal balance, String remark, String transactionType) {
        this(date, credit, debit, balance, remark, transactionType, "");
    }

    public String getDate() {
        return date;
    }

    public BigDecimal getCredit() {
        return credit;
    }

    public BigDecimal getDebit() {
        return debit;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getRemark() {
        return remark;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getNumber() {
        return number;
    }
}
