/*
 * Lists internal payment transfer records for an optional date range. loadTransfers hides the list
 * behind the shimmer, converts the dd/MM/yyyy fields to yyyy-MM-dd, passes each value through
 * AppUtils.encryptAes and sends the request; onCreate and onSearchClick both call it. The response
 * reaches navigateAfterLogin, which stores each record as a raw JSONObject. TransferAdapter reads
 * and formats the fields only when a row is drawn. The date-click handlers only fill the two text
 * fields.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;

import forms.FormUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalPaymentTransferReport extends AppCompatActivity implements LoginResultCallback {
    public EditText fromDateInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ListView transferList;
    public EditText toDateInput;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Rows here are raw JSONObjects, so missing keys and bad values surface while drawing and are
     * caught for each row separately.
     */
    public final class TransferAdapter extends ArrayAdapter<JSONObject> {
        public final Context context;
        public final ArrayList<JSONObject> items;
        public final int layoutResourceId;

        public TransferAdapter(Context context, ArrayList<JSONObject> arrayList) {
            super(context, R.layout.list_item_fund_request, arrayList);
            this.context = context;
            layoutResourceId = R.layout.list_item_fund_request;
            items = arrayList;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            View row = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView amountView = (TextView) row.findViewById(R.id.tvAmount);
            TextView transactionNumberView = (TextView) row.findViewById(R.id.tvTransactionNumber);
            TextView fromBankView = (TextView) row.findViewById(R.id.tvFromBank);
            TextView toBankView = (TextView) row.findViewById(R.id.tvToBank);
            TextView statusView = (TextView) row.findViewById(R.id.tvStatus);
            TextView transferDateView = (TextView) row.findViewById(R.id.tvRequestDate);
            RelativeLayout toLayout = (RelativeLayout) row.findViewById(R.id.toLayout);
            TextView counterpartyLabel = (TextView) row.findViewById(R.id.tv1);
            amountView.setText("");
            transactionNumberView.setText("");
            fromBankView.setText("");
            toBankView.setText("");
            statusView.setText("");
            transferDateView.setText("");
            JSONObject transfer = items.get(position);
            try {
                String transferDateText = transfer.getString("transfer_date");
                String transfererId = transfer.getString("transferer_id");
                // txn_id is the only optional key; every other key here is read before any field
                // is set, so one missing key leaves the whole row blank.
                String txnId = transfer.has("txn_id") ? transfer.getString("txn_id") : "";
                String amountText = transfer.getString("amount");
                String status = transfer.getString("status");
                String transferer = transfer.getString("transferer");
                String downlineId = transfer.getString("downline_id");
                String counterparty = transfer.getString("receiver");
                // An unparseable amount shows as zero; 250.00 is displayed as ₹ 250.
                BigDecimal amount = BigDecimal.ZERO;
                try {
                    amount = new BigDecimal(amountText);
                } catch (Exception unused) {
                }
                amountView.setText("₹ " + amount.stripTrailingZeros().toPlainString());
                String transferDate;
                try {
                    // Same 24-hour to 12-hour reformat as the other dates, but this catch takes
                    // any Exception, so a bad value only blanks the date.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transferDateText);
                    transferDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    transferDate = "";
                }
                transferDateView.setText(transferDate);
                if (!txnId.equals("")) {
                    transactionNumberView.setText("Tx. No. ".concat(txnId));
                }
                // The to-bank part of the shared row layout is hidden for every row that gets this
                // far.
                toLayout.setVisibility(View.GONE);
                // Only status "1" is shown as a credit in green; every other value is shown as a
                // debit in red.
                if (status.equals("1")) {
                    statusView.setTextColor(getResources().getColor(R.color.green));
                    statusView.setText(R.string.credit);
                } else {
                    statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    statusView.setText(R.string.debit);
                }
                // When the transferer id differs from AppUtils.sessionToken, the label names who
                // made the transfer, and the counterparty becomes the transferer's name.
                if (!transfererId.equals(AppUtils.sessionToken)) {
                    counterpartyLabel.setText(status.equals("1") ? "Credited by:" : "Debited by:");
                    // a transferer id of "1" is shown as the admin
                    if (transfererId.equals("1")) {
                        counterparty = "ADMIN";
                    } else {
                        counterparty = transferer;
                    }
                } else {
                    // When the session token matches both the transferer and the downline id, the
                    // row returns early with the counterparty line empty and its label untouched.
                    if (downlineId.equals(AppUtils.sessionToken)) {
                        return row;
                    }
                    // Otherwise, the receiver read above stays as the counterparty.
                    counterpartyLabel.setText(status.equals("1") ? "Credited to:" : "Debited from:");
                }
                fromBankView.setText(counterparty);
                return row;
            } catch (Exception e) {
                e.printStackTrace();
                return row;
            }
        }
    }

    /**
     * Hides the list and shows the shimmer before each request, so a search shows the same loading
     * state as the first load.
     */
    public final void loadTransfers() {
        transferList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap hashMap = new HashMap();
        String fromDate;
        if (!FormUtils.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                fromDate = "";
            }
        } else {
            fromDate = "";
        }
        // toDate keeps "" if the to-date fails to parse, since the catch does not assign it.
        String toDate = "";
        // An empty to-date field leaves toDate as the empty string.
        if (!FormUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Empty or unparseable dates are still sent, as whatever AppUtils.encryptAes returns for
        // an empty string.
        hashMap.put("from_date", AppUtils.encryptAes(fromDate));
        hashMap.put("to_date", AppUtils.encryptAes(toDate));
        new ApiRequestTask(this, this, ApiUrls.internalPaymentTransferReport, hashMap, this, true).sendRequest();
    }

    /**
     * Opens a picker for the from-date field, seeded from its dd/MM/yyyy text or today, and writes
     * the picked day back in the same form.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The month is zero-based, so January arrives as 0 and is written as 1.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = ViewUtils.handleParseError(e);
                }
                fromDateInput.setText(ViewUtils.formatDate("dd/MM/yyyy", date));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        ViewUtils.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Works like onFromDateClick, for the to-date field.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = ViewUtils.handleParseError(e);
                }
                toDateInput.setText(ViewUtils.formatDate("dd/MM/yyyy", date));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        ViewUtils.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Only a call with isError false is handled. Records are stored unparsed, and a JSONException
     * stops copying but keeps the records already added.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            ListView listView = transferList;
            listView.setVisibility(View.VISIBLE);
            // Records are appended to the list that FormUtils.hideShimmer returns, and that list
            // then backs the adapter.
            ArrayList hideShimmerAndGetList = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            try {
                JSONArray jSONArray = new JSONArray(response);
                // Each element must be a JSON object; getJSONObject throws otherwise, and the loop
                // stops with the earlier records kept.
                for (int i = 0; i < jSONArray.length(); i++) {
                    hideShimmerAndGetList.add(jSONArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TransferAdapter transferAdapter = new TransferAdapter(this, hideShimmerAndGetList);
            transferList.setAdapter(transferAdapter);
            // With no records, the ListView shows emptyView instead.
            transferList.setEmptyView(emptyView);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_internal_payment_transfer_report);
        getSupportActionBar().setTitle(R.string.internal_payment_transfer_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        transferList = (ListView) findViewById(R.id.lvTransactionList);
        searchButton = (Button) findViewById(R.id.btnSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        loadTransfers();
        com.fennotro.data.ViewUtils.applyClickEffect(searchButton, fromDateInput, toDateInput);
    }

    public void onSearchClick(View view) {
        // A search reloads using only the two date fields; this screen sends no transaction-number
        // filter.
        loadTransfers();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
