/*
 * Shows the full detail of one AEPS transaction from the string map the history list passes under
 * the "Transaction" extra, and starts the receipt screen from it. onCreate binds the views and
 * hides every optional section. It then fills the fixed fields and reveals each optional section
 * only when its value is present and usable. onReceiptClick copies the texts now on screen, plus
 * the raw account balance, into extras for AEPSReceipt.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.data.StatusCodes;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AEPSTransactionHistoryDetails extends AppCompatActivity {

    public TextView tvTransactionDate, tvRRN, tvOperator, tvBeneficiaryName, tvAccountNumber, tvIFSCCode, tvAmount, tvBank, tvCommission, tvCommissionLabel, tvTransactionID, tvStatus, tvDescription, tvAadhaarNumber, tvOrderID;
    public AppCompatButton btnReceipt;
    public LinearLayout accountNumberLayout, ifscLayout, beneNameLayout, aadhaarLayout, orderIdLayout, bankLayout;
    /**
     * Starts as an empty map so onReceiptClick's containsKey check works even when the activity
     * was opened without the extra.
     */
    public HashMap<String, String> transaction = new HashMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTransactionDate = findViewById(R.id.tvTransactionDate);
        tvRRN = findViewById(R.id.tvRRN);
        tvOperator = findViewById(R.id.tvOperator);
        tvCommission = findViewById(R.id.tvCommission);
        tvBank = findViewById(R.id.tvBank);
        tvCommissionLabel = findViewById(R.id.tvCommissionLabel);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvAmount = findViewById(R.id.tvAmount);
        tvDescription = findViewById(R.id.tvDescription);
        tvStatus = findViewById(R.id.tvStatus);
        bankLayout = findViewById(R.id.bank_layout);
        accountNumberLayout = findViewById(R.id.account_number_layout);
        tvAccountNumber = findViewById(R.id.tvAccountNumber);
        ifscLayout = findViewById(R.id.ifsc_layout);
        tvIFSCCode = findViewById(R.id.tvIFSCCode);
        beneNameLayout = findViewById(R.id.bene_name_layout);
        tvBeneficiaryName = findViewById(R.id.tvBeneficiaryName);
        btnReceipt = findViewById(R.id.btnReceipt);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        tvAadhaarNumber = findViewById(R.id.tvAadhaarNumber);
        orderIdLayout = findViewById(R.id.order_id_layout);
        tvOrderID = findViewById(R.id.tvOrderID);
        LinearLayout commissionLayout = findViewById(R.id.commissionLayout);

        // These sections are hidden first and turned back on below only for values that pass the
        // presence checks; bankLayout instead starts visible and is hidden when empty.
        accountNumberLayout.setVisibility(View.GONE);
        ifscLayout.setVisibility(View.GONE);
        beneNameLayout.setVisibility(View.GONE);
        aadhaarLayout.setVisibility(View.GONE);
        orderIdLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        // Without the "Transaction" extra, every text view keeps its layout default and the
        // optional sections stay hidden.
        if(i.hasExtra("Transaction")) {
            // The cast is unchecked; the history list puts a HashMap of strings under this key.
            transaction = (HashMap<String, String>) i.getSerializableExtra("Transaction");
            String rrn = transaction.get("rrn");
            String txn_id = transaction.get("txn_id");
            String operator_id = transaction.get("operator_id");
            String amount = transaction.get("amount");
            String bank_name = transaction.get("bank_name");
            String txn_date = transaction.get("txn_date");
            String status = transaction.get("status");
            String surcharge = transaction.get("surcharge");
            String commission = transaction.get("commission");
            String description = transaction.get("description");
            String operator_name = transaction.get("operator_name");

            Date date = new Date();
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = format.parse(txn_date);
            } catch (ParseException e) { e.printStackTrace(); }
            // The stored 24-hour server time is reformatted as 12-hour with an AM/PM marker; if it
            // fails to parse, the current time is shown instead.
            String transactionDate = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date);

            tvTransactionDate.setText(transactionDate);
            tvRRN.setText(rrn);
            tvTransactionID.setText(txn_id);
            tvOperator.setText(operator_name);
            tvAmount.setText(amount);
            // Both an empty string and the text "null" count as no bank; the list stores bank_name
            // as "" when the key was absent from the reply.
            if(bank_name.equals("") || bank_name.equals("null")) {
                bankLayout.setVisibility(View.GONE);
            } else {
                tvBank.setText(bank_name);
            }
            tvAmount.setText(amount);
            tvDescription.setText(description);
            // Same status mapping as the list rows; any other code leaves the label unchanged.
            if (status.equals(StatusCodes.CODE_ONE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(StatusCodes.CODE_TWO.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(StatusCodes.CODE_THREE.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }

            // The list screen has already turned surcharge into a two-place string, with "0.00"
            // for bad input; an unparsable value here still falls back to zero.
            BigDecimal dcSurcharge;
            try {
                dcSurcharge = new BigDecimal(surcharge);
            } catch (Exception e) {
                dcSurcharge = BigDecimal.ZERO;
            }

            // a positive surcharge is shown in place of the commission
            if(dcSurcharge.compareTo(BigDecimal.ZERO) == 1) {
                tvCommissionLabel.setText(R.string.surcharge);
                tvCommission.setText(surcharge);
            } else {
                tvCommissionLabel.setText(R.string.commission);
                tvCommission.setText(commission);
            }

            // Each optional field needs the key, a non-empty value and a value other than "null"
            // before its section appears.
            if (transaction.containsKey("account_number") && !transaction.get("account_number").equals("") && !transaction.get("account_number").equals("null")) {
                tvAccountNumber.setText(transaction.get("account_number"));
                accountNumberLayout.setVisibility(View.VISIBLE);
            }
            if (transaction.containsKey("ifsc") && !transaction.get("ifsc").equals("") && !transaction.get("ifsc").equals("null")) {
                tvIFSCCode.setText(transaction.get("ifsc"));
                ifscLayout.setVisibility(View.VISIBLE);
            }
            if (transaction.containsKey("bene_name") && !transaction.get("bene_name").equals("") && !transaction.get("bene_name").equals("null")) {
                tvBeneficiaryName.setText(transaction.get("bene_name"));
                beneNameLayout.setVisibility(View.VISIBLE);
            }

            if (transaction.containsKey("aadhaar_number") && !transaction.get("aadhaar_number").equals("") && !transaction.get("aadhaar_number").equals("null")) {
                // mask all but the last four characters
                String strAadhaarNumber = transaction.get("aadhaar_number");
                // Same masking as the list row: "123456789012" shows as "XXXXXXXX9012".
                strAadhaarNumber = strAadhaarNumber.replaceAll("\\w(?=\\w{4})", "X");
                tvAadhaarNumber.setText(strAadhaarNumber);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
            if (transaction.containsKey("order_id") && !transaction.get("order_id").equals("") && !transaction.get("order_id").equals("null")) {
                tvOrderID.setText(transaction.get("order_id"));
                orderIdLayout.setVisibility(View.VISIBLE);
            }
        }

        ViewUtils.applyClickEffect(btnReceipt);
    }

    /**
     * Each putTextExtra call pairs an on-screen view with a receipt extra key, so the receipt gets
     * values as displayed, such as the chosen commission or surcharge label and the status text,
     * rather than the raw map values.
     */
    public void onReceiptClick(View v) {
        Intent i = new Intent(this, AEPSReceipt.class);
        com.fennotro.ViewUtils.putTextExtra(tvAmount, i,"Amount");
        com.fennotro.ViewUtils.putTextExtra(tvTransactionDate, i,"Date");
        com.fennotro.ViewUtils.putTextExtra(tvBeneficiaryName, i,"BeneficiaryName");
        com.fennotro.ViewUtils.putTextExtra(tvAccountNumber, i,"AccountNumber");
        com.fennotro.ViewUtils.putTextExtra(tvBank, i,"Bank");
        com.fennotro.ViewUtils.putTextExtra(tvIFSCCode, i,"IFSCCode");
        com.fennotro.ViewUtils.putTextExtra(tvOperator, i,"Operator");
        com.fennotro.ViewUtils.putTextExtra(tvRRN, i,"RRN");
        com.fennotro.ViewUtils.putTextExtra(tvTransactionID, i,"TransactionID");
        com.fennotro.ViewUtils.putTextExtra(tvCommissionLabel, i,"CommissionLabel");
        com.fennotro.ViewUtils.putTextExtra(tvCommission, i,"Commission");
        com.fennotro.ViewUtils.putTextExtra(tvDescription, i,"Message");
        com.fennotro.ViewUtils.putTextExtra(tvStatus, i,"Status");
        com.fennotro.ViewUtils.putTextExtra(tvAadhaarNumber, i,"AadhaarNumber");
        com.fennotro.ViewUtils.putTextExtra(tvOrderID, i,"OrderID");
        // The account balance has no view on this screen, so it is read from the map and sent only
        // when the list found it in the reply.
        if (transaction.containsKey("account_balance")) {
            i.putExtra("AccountBalance", transaction.get("account_balance"));
        }
        startActivity(i);
    }

    /**
     * Up navigation behaves like the Back button before the default handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
