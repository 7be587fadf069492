/*
 * Shows the AEPS transaction history as a filterable list and lets the user open a transaction or
 * re-check a pending one. loadTransactions reads the date and transaction-ID filters, encrypts
 * them and posts them to the history endpoint with the activity as the callback.
 * navigateAfterLogin turns the JSON array reply into one string map per transaction, and
 * TransactionAdapter renders those maps as rows. Tapping a row hands its map to
 * AEPSTransactionHistoryDetails. The pending-status button posts the row id to the status endpoint
 * and, on a good reply, reloads the whole list through loadTransactions.
 */
package com.fennotro.money_transfer.aeps;

import forms.FormUtils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoginResultCallback so the same instance can be passed to ApiRequestTask and receive
 * the history reply in navigateAfterLogin.
 */
public class AEPSTransactionHistory extends AppCompatActivity implements LoginResultCallback {

    /**
     * View fields are bound once in onCreate; loadTransactions and the date pickers read them, so
     * they must be bound before either runs.
     */
    public EditText txtFromDate, txtToDate, txtTransactionID;
    public ListView lvTransactionList;
    public Button btnSearch;
    public RelativeLayout empty_view;
    public ShimmerFrameLayout shimmer_layout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        txtTransactionID = findViewById(R.id.txtTransactionID);
        lvTransactionList = findViewById(R.id.lvTransactionList);
        btnSearch = findViewById(R.id.btnSearch);
        empty_view = findViewById(R.id.empty_view);
        shimmer_layout = findViewById(R.id.shimmer_layout);

        // Runs only after every view is bound, because it hides the list and reads the filter
        // fields; the first load sends whatever the filter fields hold at this point.
        loadTransactions();

        ViewUtils.applyClickEffect(btnSearch, txtFromDate, txtToDate);
    }

    /**
     * Search re-runs the same request with the current filter values; nothing is kept between
     * searches.
     */
    public void onSearchClick(View v) {
        loadTransactions();
    }

    /**
     * The list is hidden and the shimmer placeholder shown before the request; navigateAfterLogin
     * reverses this when a successful reply arrives.
     */
    public final void loadTransactions() {
        lvTransactionList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        HashMap<String, String> data = new HashMap<>();

        // dates are entered as dd/MM/yyyy and sent as yyyy-MM-dd
        String strFromDate = "", strToDate = "";
        // Only non-blank dates are converted; a blank field or one that fails to parse leaves the
        // value as the empty string.
        if (!FormUtils.textEquals(txtFromDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                // On a parse error the stack trace is only printed, and the request still goes out
                // with an empty from date.
                e.printStackTrace();
            }
        }
        if (!FormUtils.textEquals(txtToDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                strToDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        data.put("from_date", AppUtils.encryptAes(strFromDate));
        data.put("to_date", AppUtils.encryptAes(strToDate));
        // Every value is encrypted before sending, even when the field is blank.
        data.put("transaction_id", AppUtils.encryptAes(txtTransactionID.getText().toString().trim()));
        // The activity is passed both as context and as the LoginResultCallback, so the reply
        // lands in navigateAfterLogin below.
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.AEPS_TRANSACTION_HISTORY, data, this, true);
        task.sendRequest();
    }

    /**
     * Opens a date picker preset to the current from date, or to today when the field is blank,
     * and writes the chosen day back as dd/MM/yyyy.
     */
    public void onFromDateClick(View v) {
        final Calendar c = Calendar.getInstance();
        if (!FormUtils.textEquals(txtFromDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                // If the stored text cannot be parsed, the date comes from handleParseError and
                // the picker starts from that value.
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            c.setTime(date);
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog dialog = new DatePickerDialog(AEPSTransactionHistory.this, (view, year, monthOfYear, dayOfMonth) -> {
            Date date;
            try {
                // DatePickerDialog counts monthOfYear from 0, hence the +1. Picking day 5 of the
                // third month builds "5/3/year", which SimpleDateFormat accepts for dd/MM because
                // it parses unpadded numbers.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            String datestr = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", date);
            txtFromDate.setText(datestr);
        }, mYear, mMonth, mDay);
        // The dialog is not shown directly here; it is handed, with its picker, to
        // showMaxDatePicker.
        com.fennotro.ViewUtils.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes the to-date field.
     */
    public void onToDateClick(View v) {
        final Calendar c = Calendar.getInstance();
        if (!FormUtils.textEquals(txtToDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            c.setTime(date);
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog dialog = new DatePickerDialog(AEPSTransactionHistory.this, (view, year, monthOfYear, dayOfMonth) -> {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            String datestr = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", date);
            txtToDate.setText(datestr);
        }, mYear, mMonth, mDay);
        com.fennotro.ViewUtils.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Up navigation behaves like the Back button before the default handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handles the history reply; with the error flag set nothing is changed. On success the list
     * is made visible, the shimmer hidden, and each JSON object becomes a string map.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            lvTransactionList.setVisibility(View.VISIBLE);
            // hideShimmer hides the shimmer and supplies the list the rows are added to.
            ArrayList<HashMap<String, String>> mylist = FormUtils.hideShimmer(shimmer_layout, View.GONE);
            try {
                HashMap<String, String> map;
                JSONArray transactions = new JSONArray(response);
                for (int i = 0; i < transactions.length(); i++) {
                    JSONObject jsonObject = transactions.getJSONObject(i);

                    // rrn through id are read with getString, so a missing key throws
                    // JSONException. The outer catch then ends the loop, keeping rows already
                    // added and dropping the rest.
                    String rrn = jsonObject.getString("rrn");
                    String txn_id = jsonObject.getString("txn_id");
                    String operator_id = jsonObject.getString("operator_id");
                    String amount = jsonObject.getString("amount");
                    String bank_name = "", account_number, ifsc, bene_name, aadhaar_number, order_id, account_balance;
                    // bank_name defaults to "". The fields from account_number on are put in the
                    // map only when present, so the adapter and details screen test containsKey.
                    if (jsonObject.has("bank_name")) {
                        bank_name = jsonObject.getString("bank_name");
                    }
                    String txn_date = jsonObject.getString("created_at");
                    String status = jsonObject.getString("status");
                    String surcharge = jsonObject.getString("surcharge");
                    String commission = jsonObject.getString("commission");
                    String description = jsonObject.getString("description");
                    String operator_name = jsonObject.getString("operator_name");
                    String id = jsonObject.getString("id");
                    BigDecimal dcAmount, dcCommission, dcSurcharge;
                    // Each money field falls back to zero when it is not a valid decimal, so one
                    // bad value never drops the row.
                    try {
                        dcAmount = new BigDecimal(amount);
                    } catch (Exception e) {
                        dcAmount = BigDecimal.ZERO;
                    }
                    try {
                        dcCommission = new BigDecimal(commission);
                    } catch (Exception e) {
                        dcCommission = BigDecimal.ZERO;
                    }
                    try {
                        dcSurcharge = new BigDecimal(surcharge);
                    } catch (Exception e) {
                        dcSurcharge = BigDecimal.ZERO;
                    }

                    map = new HashMap<>();
                    map.put("rrn", rrn);
                    map.put("txn_id", txn_id);
                    map.put("operator_id", operator_id);
                    // Amounts are stored rounded to two places with HALF_UP and in plain notation:
                    // "12.345" becomes "12.35", "7" becomes "7.00", and an unparsable "abc"
                    // becomes "0.00".
                    map.put("amount", dcAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("bank_name", bank_name);
                    map.put("txn_date", txn_date);
                    map.put("status", status);
                    map.put("surcharge", dcSurcharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("commission", dcCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("description", description);
                    map.put("operator_name", operator_name);
                    map.put("id", id);
                    if (jsonObject.has("account_number")) {
                        account_number = jsonObject.getString("account_number");
                        map.put("account_number", account_number);
                    }
                    if (jsonObject.has("ifsc")) {
                        ifsc = jsonObject.getString("ifsc");
                        map.put("ifsc", ifsc);
                    }
                    if (jsonObject.has("bene_name")) {
                        bene_name = jsonObject.getString("bene_name");
                        map.put("bene_name", bene_name);
                    }
                    // The JSON key aadhaar_uid is stored as aadhaar_number and api_txn_id as
                    // order_id; the adapter and details screen read these new names.
                    if (jsonObject.has("aadhaar_uid")) {
                        aadhaar_number = jsonObject.getString("aadhaar_uid");
                        map.put("aadhaar_number", aadhaar_number);
                    }
                    if (jsonObject.has("api_txn_id")) {
                        order_id = jsonObject.getString("api_txn_id");
                        map.put("order_id", order_id);
                    }
                    if (jsonObject.has("account_balance")) {
                        account_balance = jsonObject.getString("account_balance");
                        map.put("account_balance", account_balance);
                    }

                    mylist.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is built for every reply. setEmptyView makes the ListView show
            // empty_view when there are no rows, including when parsing failed before the first
            // row.
            TransactionAdapter TransactionAdapter = new TransactionAdapter(this, mylist);
            lvTransactionList.setAdapter(TransactionAdapter);
            lvTransactionList.setEmptyView(empty_view);
        }
    }

    /**
     * Renders one row per transaction map and also implements LoginResultCallback, so it receives
     * replies to its own status checks. It is an inner class so it can call loadTransactions and
     * startActivity on the activity.
     */
    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> implements LoginResultCallback {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<HashMap<String, String>> items;

        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.aeps_transaction_view, items);
            this.context = context;
            this.layoutResourceId = R.layout.aeps_transaction_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so each row starts from the layout defaults.
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvBankName = convertView.findViewById(R.id.tvBankName);
            TextView tvOperator = convertView.findViewById(R.id.tvOperator);
            TextView tvStatus = convertView.findViewById(R.id.tvStatus);
            TextView tvAmount = convertView.findViewById(R.id.tvAmount);
            TextView tvTransactionID = convertView.findViewById(R.id.tvTransactionID);
            TextView tvDate = convertView.findViewById(R.id.tvDate);
            Button btnCheckStatus = convertView.findViewById(R.id.btnCheckStatus);
            LinearLayout otherLayout = convertView.findViewById(R.id.otherLayout);
            TextView tvAadhaarNumber = convertView.findViewById(R.id.tvAadhaarNumber);
            TextView tvBank = convertView.findViewById(R.id.tvBank);
            TextView tvDescription = convertView.findViewById(R.id.tvDescription);

            // The extra details block and the check-status button start hidden; only a pending
            // status reveals the button.
            otherLayout.setVisibility(View.GONE);
            btnCheckStatus.setVisibility(View.GONE);

            final HashMap<String, String> item = items.get(position);

            String strBankName = item.get("bank_name");
            String strOperator = item.get("operator_name");
            String strStatus = item.get("status");
            String strAmount = item.get("amount");
            String strTransactionID = item.get("txn_id");
            String strDate = item.get("txn_date");
            String strID = item.get("id");
            String strDescription = item.get("description");

            tvAmount.setText(getResources().getString(R.string.rupee) + " " + strAmount);
            // Status codes map to text and colour: CODE_ONE is success in green, CODE_TWO is
            // failed in red, and CODE_THREE is pending in yellow with the check button. Any other
            // value leaves the label as laid out.
            if (strStatus.equals(StatusCodes.CODE_ONE.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (strStatus.equals(StatusCodes.CODE_TWO.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (strStatus.equals(StatusCodes.CODE_THREE.toString())) {
                com.fennotro.ViewUtils.setTextWithColor(context, R.color.yellow, tvStatus, R.string.pending);
                btnCheckStatus.setVisibility(View.VISIBLE);
            }

            // When the item has an account number, the heading shows it instead of the bank name;
            // the bank name still goes to tvBank below.
            if (item.containsKey("account_number")) {
                tvBankName.setText("A/c No. " + item.get("account_number"));
            } else {
                tvBankName.setText(strBankName);
            }
            tvOperator.setText(strOperator);
            tvTransactionID.setText("Tx. ID " + strTransactionID);
            tvDescription.setText(strDescription);

            Date date = new Date();
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The server time is 24-hour and is redisplayed as 12-hour with an AM/PM marker,
                // so 14:05:00 shows as 02:05:00 PM. If parsing fails, the row shows the current
                // time, since date starts as new Date().
                date = format.parse(strDate);
            } catch (ParseException e) { e.printStackTrace(); }
            tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));

            tvBank.setText(strBankName);
            if (item.containsKey("aadhaar_number")) {
                // mask all but the last four characters
                String strAadhaarNumber = item.get("aadhaar_number");
                // The regex replaces each word character that has at least four more word
                // characters after it, so "123456789012" becomes "XXXXXXXX9012".
                strAadhaarNumber = strAadhaarNumber.replaceAll("\\w(?=\\w{4})", "X");
                tvAadhaarNumber.setText(strAadhaarNumber);
            }

            // The row's id is encrypted and posted to the status endpoint with the adapter, not
            // the activity, as the callback.
            btnCheckStatus.setOnClickListener(v -> {
                HashMap<String, String> data = new HashMap<>();
                data.put("id", AppUtils.encryptAes(strID));
                ApiRequestTask task = new ApiRequestTask(context, AEPSTransactionHistory.this, ApiUrls.AEPS_TRANSACTION_STATUS, data, this, true);
                task.sendRequest();
            });

            // The whole row map is passed under the "Transaction" key, which
            // AEPSTransactionHistoryDetails reads back; HashMap is Serializable, so it fits
            // putExtra.
            convertView.setOnClickListener(v -> {
                Intent intent = new Intent(context, AEPSTransactionHistoryDetails.class);
                intent.putExtra("Transaction", item);
                startActivity(intent);
            });

            ViewUtils.applyClickEffect(convertView, btnCheckStatus);
            return convertView;
        }

        /**
         * On a good status reply the server message is toasted and the full list is reloaded, so
         * the row's new status comes from the server rather than being patched locally. A parsing
         * exception is only printed, and nothing reloads.
         */
        @Override
        public void navigateAfterLogin(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    AppUtils.showToast(context, message);
                    loadTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
