/*
 * Shows a list of fund requests, filtered by an optional date range and transaction number.
 * onCreate binds the views and sends a request with an empty parameter map. onSearchClick sends
 * one built from the inputs. Both requests name this activity as the callback, so the response
 * body reaches navigateAfterLogin, which turns each JSON record into a display-ready
 * FundRequestItem and hands the list to FundRequestAdapter. The two date-click handlers only fill
 * the date fields in dd/MM/yyyy form, which onSearchClick converts to yyyy-MM-dd before sending.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.fennotro.data.ApprovalStatus;
import com.fennotro.data.LoginResultCallback;

import forms.FormUtils;
import util.IntentUtils;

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

/**
 * The view fields are null until onCreate binds them, and the click handlers and the response
 * callback all read them.
 */
public class FundRequestSummary extends AppCompatActivity implements LoginResultCallback {
    public EditText fromDateInput;
    public Button searchButton;
    public EditText toDateInput;
    public EditText transactionNumberInput;
    public ListView fundRequestList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Opens a date picker for the from-date field, seeded from the field's current dd/MM/yyyy
     * text, or from today when the field is empty.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        // An empty field skips parsing, so the calendar keeps the current date.
        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                // When the text cannot be parsed, the date used for seeding comes from
                // ViewUtils.handleParseError instead.
                date = ViewUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }
        // The picker opens on the seeded date.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // DatePicker months are zero-based, so a picked March arrives as 2 and is
                    // written as 3.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = ViewUtils.handleParseError(e);
                }
                fromDateInput.setText(ViewUtils.formatDate("dd/MM/yyyy", date));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Display is handed to ViewUtils.showMaxDatePicker, which receives both the picker and its
        // dialog.
        ViewUtils.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Builds the filter map from the two date fields and the transaction number, then sends the
     * request; the reply comes back to navigateAfterLogin.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> hashMap = new HashMap<>();
        String toDate = "";
        String fromDate;
        // The entered day-first dd/MM/yyyy text is rewritten year-first as yyyy-MM-dd for the
        // request; an empty or unparseable field becomes the empty string.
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
        // toDate stays "" when the to-date fails to parse, because the catch does not assign it.
        if (!FormUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The argument order is from-value, map, from-key, to-value, to-key. Swapping fromDate and
        // toDate would send the range reversed.
        IntentUtils.putEntries(fromDate, hashMap, "from_date", toDate, "to_date");
        FormUtils.putText(transactionNumberInput, hashMap, "txn_id");
        // Unlike the request sent from onCreate, this one passes true as the last argument and
        // sends the filled map.
        new ApiRequestTask(this, this, ApiUrls.fundRequestSummary, hashMap, this, true).sendRequest();
    }

    /**
     * Works like onFromDateClick, but seeds from and writes back to the to-date field.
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
     * Only a call with isError false is handled. The body is then parsed as a JSON array of records
     * and bound to the list. When isError is true the screen is left untouched.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // The list is made visible before parsing, so it shows even when the body is not a
            // JSON array; the empty view set below then covers the zero-row case.
            fundRequestList.setVisibility(View.VISIBLE);
            // Rows are appended to the list returned by FormUtils.hideShimmer, and that same list
            // is later handed to the adapter.
            ArrayList items = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            // A single JSONException, such as a record missing any key read below, ends the whole
            // loop; rows built before it stay in the list.
            try {
                JSONArray records = new JSONArray(response);
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    // getString throws when a key is absent, so every record must carry all ten
                    // keys read in this loop to be shown.
                    String utrNumber = record.getString("utr_number");
                    String amountText = record.getString("amount");
                    String fromBank = record.getString("from_bank");
                    String toBank = record.getString("to_bank");
                    String status = record.getString("status");
                    String paymentMode = "";
                    // org.json returns the text "null" for a JSON null, so a null from_bank shows
                    // blank.
                    if (fromBank.equals("null")) {
                        fromBank = "";
                    }
                    String requestDateText = record.getString("request_date");
                    String requestDate;
                    try {
                        // Reformats a 24-hour server timestamp to 12-hour time with AM/PM, so
                        // 14:05:09 becomes 02:05:09 PM; a value that does not match the pattern,
                        // including the text "null", yields an empty string.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestDateText);
                        requestDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        requestDate = "";
                    }
                    // An amount that is not a valid decimal, including the text "null", falls back
                    // to zero rather than dropping the record.
                    BigDecimal amount = BigDecimal.ZERO;
                    try {
                        amount = new BigDecimal(amountText);
                    } catch (Exception unused) {
                    }
                    String paymentModeText = record.getString("payment_mode");
                    // A payment_mode that is not an integer leaves the code at 0, which no case
                    // matches, so the mode text stays empty.
                    int paymentModeCode = 0;
                    try {
                        paymentModeCode = Integer.parseInt(paymentModeText);
                    } catch (Exception unused2) {
                    }
                    // Each known code selects a localized label; any code other than -1 or 1
                    // through 12 leaves paymentMode as the empty string.
                    switch (paymentModeCode) {
                        case -1:
                            paymentMode = getResources().getString(R.string.fund_transfer);
                            break;
                        case 1:
                            paymentMode = getResources().getString(R.string.cash);
                            break;
                        case 2:
                            paymentMode = getResources().getString(R.string.cheque);
                            break;
                        case 3:
                            paymentMode = getResources().getString(R.string.neft);
                            break;
                        case 4:
                            paymentMode = getResources().getString(R.string.rtgs);
                            break;
                        case 5:
                            paymentMode = getResources().getString(R.string.imps);
                            break;
                        case 6:
                            paymentMode = getResources().getString(R.string.upi);
                            break;
                        case 7:
                            paymentMode = getResources().getString(R.string.third_party_app);
                            break;
                        case 8:
                            paymentMode = getResources().getString(R.string.upi_app_payment);
                            break;
                        case 9:
                            paymentMode = getResources().getString(R.string.collect_pay_request);
                            break;
                        case 10:
                            paymentMode = getResources().getString(R.string.upi_payment);
                            break;
                        case 11:
                            paymentMode = getResources().getString(R.string.qr);
                            break;
                        case 12:
                            paymentMode = getResources().getString(R.string.payment_gateway);
                            break;
                    }
                    String processDateText = record.getString("process_date");
                    String processDate = "";
                    // process_date is tested for the text "null" before parsing, so a missing
                    // processing time shows blank without a logged parse error.
                    if (!processDateText.equals("null")) {
                        try {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(processDateText);
                            processDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            processDate = "";
                        }
                    }
                    String remark = record.getString("remark");
                    String paymentDateText = record.getString("payment_date");
                    String paymentDate;
                    try {
                        // payment_date is parsed as a date only and shown as dd/MM/yyyy;
                        // SimpleDateFormat.parse(String) ignores trailing text, so a value that
                        // also carries a time still parses.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(paymentDateText);
                        paymentDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        paymentDate = "";
                    }
                    // stripTrailingZeros followed by toPlainString turns 1500.50 into 1500.5 and
                    // 1500.00 into 1500, never the scientific 1.5E+3.
                    items.add(new FundRequestItem(utrNumber, amount.stripTrailingZeros().toPlainString(), fromBank, toBank, status, requestDate, paymentMode, processDate, remark, paymentDate));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each response installs a new adapter, so a search shows only its own results, not
            // rows from the earlier load.
            FundRequestAdapter fundRequestAdapter = new FundRequestAdapter(this, items);
            fundRequestList.setAdapter(fundRequestAdapter);
            // With zero rows, the ListView shows emptyView in its place.
            fundRequestList.setEmptyView(emptyView);
            fundRequestList.setOnItemClickListener(new FundRequestClickListener(this));
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fund_request_summary);
        getSupportActionBar().setTitle(R.string.payment_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fields must be bound before the request below, because navigateAfterLogin reads
        // fundRequestList, shimmerLayout and emptyView.
        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        searchButton = (Button) findViewById(R.id.btnSearch);
        fundRequestList = (ListView) findViewById(R.id.lvFundRequest);
        transactionNumberInput = (EditText) findViewById(R.id.txtTransactionNumber);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        HashMap hashMap = new HashMap();
        // The list stays hidden behind the shimmer until navigateAfterLogin sets it to VISIBLE.
        fundRequestList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        new ApiRequestTask(this, this, ApiUrls.fundRequestSummary, hashMap, this, false).sendRequest();
        com.fennotro.data.ViewUtils.applyClickEffect(searchButton, fromDateInput, toDateInput);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds the display-ready strings for one row; navigateAfterLogin has already formatted every
     * field, so the adapter only copies them into views.
     */
    public final class FundRequestItem {
        public final String utrNumber;
        public final String amount;
        public final String fromBank;
        public final String toBank;
        public final String status;
        public final String requestDate;
        public final String paymentMode;
        public final String processDate;
        public final String remark;
        public final String paymentDate;

        public FundRequestItem(String utrNumber, String amount, String fromBank, String toBank, String status, String requestDate, String paymentMode, String processDate, String remark, String paymentDate) {
            this.utrNumber = utrNumber;
            this.amount = amount;
            this.fromBank = fromBank;
            this.toBank = toBank;
            this.status = status;
            this.requestDate = requestDate;
            this.paymentMode = paymentMode;
            this.processDate = processDate;
            this.remark = remark;
            this.paymentDate = paymentDate;
        }
    }


    /**
     * Binds FundRequestItem rows to list_item_fund_request; items is the same list passed to the
     * superclass, so counts and positions agree.
     */
    public final class FundRequestAdapter extends ArrayAdapter<FundRequestItem> {
        public final ArrayList<FundRequestItem> items;
        public final int layoutResourceId;
        public final Context context;

        public FundRequestAdapter(Context context, ArrayList<FundRequestItem> arrayList) {
            super(context, R.layout.list_item_fund_request, arrayList);
            this.context = context;
            layoutResourceId = R.layout.list_item_fund_request;
            items = arrayList;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            View inflate = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView textView = (TextView) inflate.findViewById(R.id.tvAmount);
            TextView textView2 = (TextView) inflate.findViewById(R.id.tvTransactionNumber);
            TextView textView3 = (TextView) inflate.findViewById(R.id.tvFromBank);
            TextView textView4 = (TextView) inflate.findViewById(R.id.tvToBank);
            TextView textView5 = (TextView) inflate.findViewById(R.id.tvStatus);
            TextView textView6 = (TextView) inflate.findViewById(R.id.tvRequestDate);
            FundRequestItem fundRequestItem = items.get(i);
            // The amount is already stripped of trailing zeros, so it only needs the rupee prefix.
            textView.setText("₹ " + fundRequestItem.amount);
            textView2.setText("Tx. No. " + fundRequestItem.utrNumber);
            textView3.setText(fundRequestItem.fromBank);
            textView4.setText(fundRequestItem.toBank);
            textView6.setText(fundRequestItem.requestDate);
            // status is compared with the string forms of four ApprovalStatus values, each with
            // its own colour and label; any other status leaves the status view as the layout
            // defines it.
            if (fundRequestItem.status.equals(ApprovalStatus.APPROVED.toString())) {
                textView5.setTextColor(FundRequestSummary.this.getResources().getColor(R.color.green));
                textView5.setText(R.string.approved);
            } else if (fundRequestItem.status.equals(ApprovalStatus.REJECTED.toString())) {
                textView5.setTextColor(FundRequestSummary.this.getResources().getColor(android.R.color.holo_red_dark));
                textView5.setText(R.string.rejected);
            } else if (fundRequestItem.status.equals(ApprovalStatus.PROCESSING.toString())) {
                textView5.setTextColor(FundRequestSummary.this.getResources().getColor(R.color.yellow));
                textView5.setText(R.string.processing);
            } else if (fundRequestItem.status.equals(ApprovalStatus.FAILED.toString())) {
                textView5.setTextColor(FundRequestSummary.this.getResources().getColor(android.R.color.holo_red_dark));
                textView5.setText(R.string.failed);
            }
            return inflate;
        }
    }
}
