/*
 * Stand-in for the Teldevik micro-ATM SDK's host screen (the card reader device and its bank
 * link): it answers the transaction MATMActivity asks for at once, from a card account held
 * here. "BE" reports the balance; "CW" withdraws the amount when the balance covers it. Each
 * transaction is told, as the micro-ATM provider tells the merchant's server, to the backend
 * stand-in's api/matm_notify under the app's base URL (form fields merchantCode, referenceNumber,
 * transactionType, amount, status SUCCESS or FAILURE, bankRrn, cardNumber, cardType, bankName).
 */
package com.teldevik.microatmlib.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

import upiapp.UpiPayApp;

public class HostActivity extends AppCompatActivity {
    /** Balance of the card the stand-in reader holds; a test may set it. */
    public static BigDecimal cardBalance = new BigDecimal("10000.00");
    /**
     * Static, so it keeps counting across launches within one process. The value after each
     * increment becomes the 12-digit bankRrn, e.g. the third transaction gets 000000000003.
     */
    public static int rrnCounter = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_host);

        Intent request = getIntent();
        String transactionType = request.getStringExtra("transactionType");
        BigDecimal amount;
        try {
            // A missing or unparseable amount becomes zero, which a CW request then rejects.
            amount = new BigDecimal(request.getStringExtra("amount"));
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Intent result = new Intent();
        boolean status = true;
        String message;
        // Any type other than CW, including a missing one, is answered as a balance enquiry with
        // the amount set to zero.
        if ("CW".equals(transactionType)) {
            // A non-positive amount and one above the balance both fail with the same message.
            // With 10000.00 held, 10000.01 fails and 10000.00 empties the card.
            if (amount.compareTo(BigDecimal.ZERO) <= 0 || amount.compareTo(cardBalance) > 0) {
                status = false;
                message = "Insufficient balance";
            } else {
                cardBalance = cardBalance.subtract(amount);
                message = "Transaction Successful";
            }
        } else {
            amount = BigDecimal.ZERO;
            message = "Balance Enquiry Successful";
        }
        // Failed transactions also use up an RRN.
        rrnCounter++;
        result.putExtra("status", status);
        result.putExtra("response", status ? 1 : 0);
        result.putExtra("message", message);
        result.putExtra("data:response", status ? "00" : "51");
        // Amounts are returned with two decimals, e.g. an amount of 250 comes back as 250.00,
        // while the notify body below sends the unscaled 250.
        result.putExtra("data:transAmount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        result.putExtra("data:balAmount", cardBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        result.putExtra("data:bankRrn", String.format("%012d", rrnCounter));
        result.putExtra("data:txnid", request.getStringExtra("referenceNumber"));
        result.putExtra("data:transType", transactionType);
        result.putExtra("data:type", transactionType);
        result.putExtra("data:cardNumber", "XXXXXXXXXXXX1234");
        result.putExtra("data:cardType", "RUPAY");
        result.putExtra("data:terminalId", request.getStringExtra("merchantCode"));
        result.putExtra("data:bankName", "State Bank of India");
        // The body is built by hand: field values are joined in as they are, and the bank name is
        // already encoded with + for spaces.
        String body = "merchantCode=" + request.getStringExtra("merchantCode") + "&referenceNumber=" + request.getStringExtra("referenceNumber")
                + "&transactionType=" + transactionType + "&amount=" + amount.toPlainString() + "&status=" + (status ? "SUCCESS" : "FAILURE")
                + "&bankRrn=" + result.getStringExtra("data:bankRrn") + "&cardNumber=XXXXXXXXXXXX1234&cardType=RUPAY&bankName="
                + "State+Bank+of+India";
        // The post runs on its own thread because Android forbids network calls on the main
        // thread. The join then blocks onCreate until the post ends, so the caller gets its result
        // only after the notify attempt.
        Thread report = new Thread(() -> notifyMerchant(body));
        report.start();
        try {
            report.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the result is still returned.
            Thread.currentThread().interrupt();
        }
        // RESULT_OK is sent even for a failed withdrawal, so callers must read the status extra.
        setResult(RESULT_OK, result);
        finish();
    }

    private static void notifyMerchant(String body) {
        try {
            // Errors are printed and swallowed, so a failed notify never stops the result from
            // being returned.
            UpiPayApp.postForm("api/matm_notify", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
