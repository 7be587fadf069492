/*
 * Shows a wallet transaction report screen. A filter is posted to the transaction report endpoint:
 * an encrypted session value plus either a recharge id from the launching intent, or the number
 * field and a date range. The JSON array reply becomes one string map per entry, and the maps are
 * shown in a ListView through the inner adapter. onCreate fills both date fields with today and
 * sends the first request; the date pickers only edit the filter, and Search sends a new request.
 * The adapter derives each row's signed amount and opening and closing balances from its
 * transaction type, status and stored wallet balance.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.CodeConstants;
import com.fennotro.data.FlagValues;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.TransactionStatus;

import forms.FormUtils;
import util.IntentUtils;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the screen and the reply handler: loadTransactions sends the request and
 * navigateAfterLogin handles the result. The public view fields are assigned once in onCreate and
 * read by both of those methods. Neither may run before onCreate has assigned them, or a null view
 * would be dereferenced.
 */
public class TransactionReport extends AppCompatActivity implements LoginResultCallback {

    /**
     * Filter inputs read by loadTransactions. The two date fields hold day-first dd/MM/yyyy text,
     * whether it came from the prefill in onCreate or from a picker.
     */
    public EditText fromDateInput, toDateInput, numberInput;
    /**
     * reportList stays hidden until the first successful reply. emptyView is attached to it at
     * that point, and shimmerLayout is the placeholder shown until then.
     */
    public ListView reportList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Builds the request body and sends it. A non-null rechargeId narrows the query to that single
     * id, and the number and date fields are then ignored. With null, the number and the two
     * converted dates are sent instead. showLoader is handed straight to ApiRequestTask.
     */
    public final void loadTransactions(final String rechargeId, Boolean showLoader){
        HashMap<String, String> data = new HashMap<String, String>();
        // The session token is encrypted with AppUtils.encryptAes before it goes out under id. The
        // raw, unencrypted token is what the adapter later compares with downline_id.
        data.put("id", AppUtils.encryptAes(AppUtils.sessionToken));
        if(rechargeId != null){
            // Only the encrypted recharge id is added on this path, so number, from_date and
            // to_date are absent from the request.
            data.put("recharge_id", AppUtils.encryptAes(rechargeId));
        } else {
            // FormUtils.putText copies the number field into the map under the key number.
            FormUtils.putText(numberInput, data, "number");
            // Both dates start empty. A field left blank, or one whose text fails to parse, stays
            // empty when it is handed on.
            String fromDate = "", toDate = "";
            // From Date
            if(!FormUtils.textEquals(fromDateInput, "")){
                try {
                    // Converts the displayed day-first text to the year-first form used in the
                    // request. For example, day 07 of month 01 comes out as the year followed by
                    // -01-07. SimpleDateFormat is lenient by default, so out-of-range parts roll
                    // over instead of failing.
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                    fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    // On a parse failure only the stack trace is printed. fromDate keeps its empty
                    // value and the request is still sent.
                    e.printStackTrace();
                }
            }
            // To Date
            if(!FormUtils.textEquals(toDateInput, "")){
                try {
                    // Same day-first to year-first conversion as for the from date, applied to the
                    // to date field.
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                    toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    // A to date that does not parse goes out empty, while a valid from date is
                    // still sent.
                    e.printStackTrace();
                }
            }
            // Both converted strings, either of which may be empty, go to IntentUtils.putEntries
            // under the keys from_date and to_date.
            IntentUtils.putEntries(fromDate, data, "from_date", toDate, "to_date");
        }
        // This activity is passed in three argument positions. Because it implements
        // LoginResultCallback, navigateAfterLogin is the handler this class offers for the reply.
        // The target is ApiUrls.transactionReportUrl.
        ApiRequestTask requestTask = new ApiRequestTask(this, this, ApiUrls.transactionReportUrl, data, this, showLoader);
        // Only onCreate and onSearchClick call loadTransactions, so these two paths are the only
        // ones in this class that send a request.
        requestTask.sendRequest();
    }

    /**
     * Finds the views, sets the action bar title and up arrow, prefills the date range and issues
     * the first load. The field assignments must come before loadTransactions, because without a
     * recharge id it reads fromDateInput, toDateInput and numberInput.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_report);

        // Find Controls By ID
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        // searchButton is kept as a local and gets no listener here. The search action lives in
        // the public onSearchClick(View) method.
        Button searchButton = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        numberInput = findViewById(R.id.txtNumber);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // The result of getSupportActionBar is used directly, so the activity's theme must provide
        // an action bar or the next line throws.
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.transaction_report);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // Both fields get today's date as dd/MM/yyyy, so the first unfiltered load asks for a
        // single day: from and to are the same date.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        // The list stays hidden and the shimmer placeholder visible until navigateAfterLogin
        // receives a reply not flagged as an error. An error reply changes neither.
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        final Intent intent = getIntent();

        String rechargeId = null;

        // A recharge_id extra switches the first load to a single-id query. Without the extra,
        // rechargeId stays null and the prefilled dates and the number field are used.
        if(intent.hasExtra("recharge_id"))
            rechargeId = intent.getStringExtra("recharge_id");

        // showLoader is false for this first load, while the shimmer placeholder is already on
        // screen. A user-started search passes true.
        loadTransactions(rechargeId, false);
    }

    /**
     * Opens a date picker starting at the date already in the from field and writes the chosen day
     * back into it. The list does not reload until Search is pressed.
     */
    public void onFromDateClick(View view) {
        // Open DatePickerDialog And Display It On Click On From Date Text Field
        final Calendar c = Calendar.getInstance();

        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                // The field text is parsed day-first. If parsing fails, ViewUtils.handleParseError
                // supplies the date that the calendar is set to instead.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }
            c.setTime(date);
        }

        // Calendar.MONTH is zero-based, which is also what DatePickerDialog takes, so the value is
        // passed on without adjustment.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {

                        Date date;
                        // The picker's month is zero-based, hence month + 1. The string is built
                        // without padding: day 5 with month index 2 gives 5/3/ followed by the
                        // year. The lenient day-first parse accepts that, and formatting pads it
                        // back to 05/03.
                        String selectedDate = dayOfMonth + "/" + (month + 1) + "/" + year;
                        try {
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDate);
                        } catch (ParseException e) {
                            date = ViewUtils.handleParseError(e);
                        }
                        // ViewUtils.formatDate writes the date back as dd/MM/yyyy, the same form
                        // loadTransactions and the next picker open both parse.
                        String formattedDate = ViewUtils.formatDate("dd/MM/yyyy", date);
                        fromDateInput.setText(formattedDate);
                    }
                }, year, month, day);
        // The dialog and its DatePicker are handed to ViewUtils.showMaxDatePicker, which takes
        // care of displaying it.
        ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick for the to date field: same seeding from the field or the current
     * time, same zero-based month handling and same dd/MM/yyyy write-back. There is no reload
     * until Search.
     */
    public void onToDateClick(View view) {
        // Open DatePickerDialog And Display It On Click On To Date Text Field
        final Calendar c = Calendar.getInstance();

        if (!FormUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                // If the to date text fails to parse, ViewUtils.handleParseError decides which
                // date the picker opens on.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }
            c.setTime(date);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {

                        Date date;
                        // month + 1 converts the zero-based picker month. For example, day 31 with
                        // month index 11 builds 31/12/ followed by the year, which parses and
                        // formats unchanged.
                        String selectedDate = dayOfMonth + "/" + (month + 1) + "/" + year;
                        try {
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDate);
                        } catch (ParseException e) {
                            date = ViewUtils.handleParseError(e);
                        }
                        String formattedDate = ViewUtils.formatDate("dd/MM/yyyy", date);
                        // Only the field text changes; the list keeps showing the previous result
                        // until the next search.
                        toDateInput.setText(formattedDate);
                    }
                }, year, month, day);
        // The dialog is displayed through ViewUtils.showMaxDatePicker, the same way as for the
        // from date.
        ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Reloads using the current number and date fields, never the recharge_id extra from the
     * launching intent, and asks ApiRequestTask to show its loader.
     */
    public void onSearchClick(View view) {
        loadTransactions(null, true);
    }

    /**
     * Receives the report reply as a raw string. When isError is true nothing on screen changes,
     * so a visible shimmer stays visible. Otherwise the JSON array is flattened into maps, and a
     * new adapter replaces any earlier one. FormUtils.hideShimmer, called with View.GONE, hides
     * the placeholder and returns the list that the parsed rows are appended to.
     */
    @Override
    public void navigateAfterLogin(String res, boolean isError) {
        if(!isError) {
            // The list is made visible before parsing starts. Even an empty or unparsable reply
            // therefore shows the list area, which then falls back to its empty view.
            reportList.setVisibility(View.VISIBLE);
            // Hide Shimmer and Load Transactions Report List
            ArrayList<HashMap<String, String>> reportListHashMap = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            try {
                // The reply must be a JSON array. Anything else throws JSONException here, and the
                // adapter is built with no rows.
                JSONArray data = new JSONArray(res);
                for (int i = 0; i < data.length(); i++) {
                    // Every key below is read with getString, which throws JSONException when a
                    // key is missing. That ends the loop at the first incomplete entry: rows
                    // already added are kept and the rest are dropped.
                    JSONObject obj = data.getJSONObject(i);
                    String walletId = obj.getString("wallet_id");
                    String creditAmount = obj.getString("credit_amount");
                    String debitAmount = obj.getString("debit_amount");
                    String walletBalance = obj.getString("wallet_balance");
                    String transactionType = obj.getString("transaction_type");
                    String fundRequestId = obj.getString("fund_request_id");
                    String fundTransferId = obj.getString("fund_transfer_id");
                    String rechargeId = obj.getString("recharge_id");
                    String commission = obj.getString("commission");
                    String surcharge = obj.getString("surcharge");
                    String operatorId = obj.getString("operator_id");
                    String number = obj.getString("number");
                    String rechargeAmount = obj.getString("recharge_amount");
                    String rechargeDate = obj.getString("recharge_date");
                    String operatorName = obj.getString("operator_name");
                    String rechargeStatus = obj.getString("recharge_status");
                    String apiMessage = obj.getString("api_message");
                    String operatorReference = obj.getString("operator_reference");
                    String requestDate = obj.getString("request_date");
                    String requestAmount = obj.getString("request_amount");
                    String utrNumber = obj.getString("utr_number");
                    String requestStatus = obj.getString("request_status");
                    String transferDate = obj.getString("transfer_date");
                    String transferAmount = obj.getString("transfer_amount");
                    String transferStatus = obj.getString("transfer_status");
                    String downlineId = obj.getString("downline_id");
                    String memberName = obj.getString("member_name");
                    // The server's icon key is stored under operator_image, which is the name
                    // getView reads.
                    String operatorImage = obj.getString("icon");
                    String createdAt = obj.getString("created_at");

                    // Values stay as strings in the map. The adapter parses amounts into
                    // BigDecimal and reformats the dates for each row.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("wallet_id", walletId);
                    map.put("credit_amount", creditAmount);
                    map.put("debit_amount", debitAmount);
                    map.put("wallet_balance", walletBalance);
                    map.put("transaction_type", transactionType);
                    map.put("fund_request_id", fundRequestId);
                    map.put("fund_transfer_id", fundTransferId);
                    map.put("recharge_id", rechargeId);
                    map.put("commission", commission);
                    map.put("surcharge", surcharge);
                    map.put("operator_id", operatorId);
                    map.put("number", number);
                    map.put("recharge_amount", rechargeAmount);
                    map.put("recharge_date", rechargeDate);
                    map.put("operator_name", operatorName);
                    map.put("recharge_status", rechargeStatus);
                    map.put("api_message", apiMessage);
                    map.put("operator_reference", operatorReference);
                    map.put("request_date", requestDate);
                    map.put("request_amount", requestAmount);
                    map.put("utr_number", utrNumber);
                    map.put("request_status", requestStatus);
                    map.put("transfer_date", transferDate);
                    map.put("transfer_amount", transferAmount);
                    map.put("transfer_status", transferStatus);
                    map.put("downline_id", downlineId);
                    map.put("member_name", memberName);
                    map.put("operator_image", operatorImage);
                    map.put("created_at", createdAt);
                    reportListHashMap.add(map);
                }
            } catch (JSONException e) {
                // A parse error is only printed. Execution continues and installs an adapter over
                // whatever rows were collected.
                e.printStackTrace();
            }

            // Each reply builds a new adapter over a freshly filled list, so rows never accumulate
            // across searches.
            TransactionReport.TransactionListAdapter adapter = new TransactionReport.TransactionListAdapter(TransactionReport.this, reportListHashMap);
            reportList.setAdapter(adapter);
            // When the list has zero rows, the ListView shows emptyView in its place.
            reportList.setEmptyView(emptyView);
        }
    }

    /**
     * The up arrow behaves as back: onBackPressed runs first, then the superclass result is
     * returned.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        // Called when the up button is pressed
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Adapter over the parsed maps that builds each row according to its transaction type. The
     * same list goes to ArrayAdapter and into items, so the superclass row count and
     * items.get(position) always refer to one list.
     */
    public final class TransactionListAdapter extends ArrayAdapter<HashMap<String, String>> {

        /**
         * context provides the inflater, resources and colours; layoutId is always
         * transaction_report_view.
         */
        public final Context context;
        public final int layoutId;
        public final ArrayList<HashMap<String, String>> items;

        public TransactionListAdapter(Context context, ArrayList<HashMap<String, String>> items){
            super(context, R.layout.transaction_report_view, items);
            this.context = context;
            this.layoutId = R.layout.transaction_report_view;
            this.items = items;
        }

        /**
         * Builds one row. Every type section is hidden first, then the branch matching
         * transaction_type shows its own section and sets the status, date, opening and closing
         * balances and a signed change. The branch also sets requestsAmount and ref, which are
         * written to the shared amount and reference fields at the end. An unknown type leaves
         * every section hidden, the amount at 0 and the reference empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so no text or
            // colours carry over from another position. With null as parent, no parent layout
            // parameters are applied to the root.
            View rowView = LayoutInflater.from(context).inflate(layoutId, null);

            // Get Text View
            TextView status = rowView.findViewById(R.id.tvStatus);
            TextView rechargeAmount = rowView.findViewById(R.id.tvRechargeAmount);
            ImageView operatorImage = rowView.findViewById(R.id.ivOperator);
            TextView number = rowView.findViewById(R.id.tvNumber);
            TextView operator = rowView.findViewById(R.id.tvOperator);
            TextView rechargeDate = rowView.findViewById(R.id.tvRechargeDate);
            TextView commissionLabel = rowView.findViewById(R.id.tvCommissionLabel);
            TextView commission = rowView.findViewById(R.id.tvCommission);
            TextView apiMessage = rowView.findViewById(R.id.tvApiMessage);
            TextView referenceNo = rowView.findViewById(R.id.tvReferenceNo);
            TextView openingBalance = rowView.findViewById(R.id.tvOpeningBalance);
            TextView balance = rowView.findViewById(R.id.tvBalance);
            TextView closingBalance = rowView.findViewById(R.id.tvClosingBalance);
            RelativeLayout operatorView = rowView.findViewById(R.id.operator_view);
            RelativeLayout fundRequestView = rowView.findViewById(R.id.fund_request_view);
            RelativeLayout fundTransferView = rowView.findViewById(R.id.fund_transfer_view);
            TextView fundRequestDate = rowView.findViewById(R.id.tvFundRequestDate);
            TextView fundTransferDate = rowView.findViewById(R.id.tvFundTransferDate);
            TextView balanceLabel = rowView.findViewById(R.id.tvBalanceLabel);
            TextView customerName = rowView.findViewById(R.id.tvCustomerName);
            TextView commissionRupee = rowView.findViewById(R.id.tvCommissionRupee);
            RelativeLayout cashbackView = rowView.findViewById(R.id.cashback_view);
            TextView cashbackDate = rowView.findViewById(R.id.tvCashbackDate);
            RelativeLayout accountActivationView = rowView.findViewById(R.id.account_activation_view);
            TextView accountActivationDate = rowView.findViewById(R.id.tvActivationDate);
            RelativeLayout manualView = rowView.findViewById(R.id.manual_view);
            TextView manualDate = rowView.findViewById(R.id.tvManualDate);
            RelativeLayout commissionView = rowView.findViewById(R.id.commission_view);
            TextView commissionDate = rowView.findViewById(R.id.tvCommissionDate);
            RelativeLayout surchargeView = rowView.findViewById(R.id.surcharge_view);
            final TextView surchargeDate = rowView.findViewById(R.id.tvSurchargeDate);
            RelativeLayout refundCommissionView = rowView.findViewById(R.id.refund_commission_view);
            TextView refundCommissionDate = rowView.findViewById(R.id.tvRefundCommissionDate);
            RelativeLayout refundSurchargeView = rowView.findViewById(R.id.refund_surcharge_view);
            TextView refundSurchargeDate = rowView.findViewById(R.id.tvRefundSurchargeDate);
            RelativeLayout aepsCreditView = rowView.findViewById(R.id.aeps_credit_view);
            TextView aepsCreditDate = rowView.findViewById(R.id.tvAEPSCreditDate);
            RelativeLayout onlinePaymentView = rowView.findViewById(R.id.online_payment_view);
            TextView onlinePaymentDate = rowView.findViewById(R.id.tvOPDate);
            RelativeLayout shoppingPaymentView = rowView.findViewById(R.id.shopping_payment_view);
            TextView shoppingPaymentDate = rowView.findViewById(R.id.tvSPDate);
            RelativeLayout iftChargesView = rowView.findViewById(R.id.ift_charges_view);
            TextView iftChargesDate = rowView.findViewById(R.id.tvIFTChargesDate);
            RelativeLayout iftView = rowView.findViewById(R.id.ift_view);
            TextView iftDate = rowView.findViewById(R.id.tvIFTDate);
            RelativeLayout panApplicationView = rowView.findViewById(R.id.pan_application_view);
            TextView applicationDate = rowView.findViewById(R.id.tvApplicationDate);
            RelativeLayout refundOnlinePaymentView = rowView.findViewById(R.id.refund_online_payment_view);
            TextView refundOnlinePaymentDate = rowView.findViewById(R.id.tvRefundOPDate);
            RelativeLayout formChargeView = rowView.findViewById(R.id.form_charge_view);
            TextView formChargeDate = rowView.findViewById(R.id.tvFormChargeDate);
            RelativeLayout formChargeRefundView = rowView.findViewById(R.id.form_charge_refund_view);
            TextView formChargeRefundDate = rowView.findViewById(R.id.tvFormChargeRefundDate);
            RelativeLayout pgChargesView = rowView.findViewById(R.id.pg_charges_view);
            TextView pgChargesDate = rowView.findViewById(R.id.tvPGChargesDate);
            // commissionLabel1 and commissionLabel2 get text only in the COMMISSION and
            // REFUND_COMMISSION branches; other rows keep the text from the layout.
            TextView commissionLabel1 = rowView.findViewById(R.id.tvCommissionLabel1);
            TextView commissionLabel2 = rowView.findViewById(R.id.tvCommissionLabel2);

            // Every key was put by navigateAfterLogin, so these lookups return the parsed strings.
            // A key missing from the map would yield null, and the amount parses would then fall
            // back to zero.
            HashMap<String, String> hm = items.get(position);
            String hmWalletId = hm.get("wallet_id");
            String hmCreditAmount = hm.get("credit_amount");
            String hmDebitAmount = hm.get("debit_amount");
            String hmWalletBalance = hm.get("wallet_balance");
            String hmTransactionType = hm.get("transaction_type");
            String hmFundRequestId = hm.get("fund_request_id");
            String hmFundTransferId = hm.get("fund_transfer_id");
            String hmRechargeId = hm.get("recharge_id");
            String hmCommission = hm.get("commission");
            String hmSurcharge = hm.get("surcharge");
            String hmOperatorId = hm.get("operator_id");
            String hmNumber = hm.get("number");
            String hmRechargeAmount = hm.get("recharge_amount");
            String hmRechargeDate = hm.get("recharge_date");
            String hmOperatorName = hm.get("operator_name");
            String hmRechargeStatus = hm.get("recharge_status");
            String hmApiMessage = hm.get("api_message");
            String hmOperatorReference = hm.get("operator_reference");
            String hmRequestDate = hm.get("request_date");
            String hmRequestAmount = hm.get("request_amount");
            String hmUTRNumber = hm.get("utr_number");
            String hmRequestStatus = hm.get("request_status");
            String hmTransferDate = hm.get("transfer_date");
            String hmTransferAmount = hm.get("transfer_amount");
            String hmTransferStatus = hm.get("transfer_status");
            String hmDownlineId = hm.get("downline_id");
            String hmMemberName = hm.get("member_name");
            String hmOperatorImage = hm.get("operator_image");
            String hmCreatedAt = hm.get("created_at");

            // All twenty sections start hidden, so exactly one ends up visible, or none for an
            // unknown type.
            operatorView.setVisibility(View.GONE);
            fundRequestView.setVisibility(View.GONE);
            fundTransferView.setVisibility(View.GONE);
            cashbackView.setVisibility(View.GONE);
            accountActivationView.setVisibility(View.GONE);
            manualView.setVisibility(View.GONE);
            commissionView.setVisibility(View.GONE);
            surchargeView.setVisibility(View.GONE);
            refundSurchargeView.setVisibility(View.GONE);
            refundCommissionView.setVisibility(View.GONE);
            aepsCreditView.setVisibility(View.GONE);
            onlinePaymentView.setVisibility(View.GONE);
            shoppingPaymentView.setVisibility(View.GONE);
            iftChargesView.setVisibility(View.GONE);
            iftView.setVisibility(View.GONE);
            panApplicationView.setVisibility(View.GONE);
            refundOnlinePaymentView.setVisibility(View.GONE);
            formChargeView.setVisibility(View.GONE);
            formChargeRefundView.setVisibility(View.GONE);
            pgChargesView.setVisibility(View.GONE);

            // Amount shown on the row; the signed change to the wallet is kept separately
            BigDecimal requestsAmount = BigDecimal.ZERO;
            // Only the recharge and operator payment branch (operator_reference) and the fund
            // request branch (utr_number) set ref. Every other type shows an empty reference.
            String ref = "";

            // Every type with a balance calculation treats wallet_balance as the closing balance.
            // Unparsable or missing text counts as zero, and the opening balance then equals minus
            // the signed change.
            BigDecimal walletBalance;
            try{
                walletBalance = new BigDecimal(hmWalletBalance);
            } catch (Exception e){
                walletBalance = BigDecimal.ZERO;
            }

            // Recharge and operator payment share one section. The change starts as the recharge
            // amount adjusted by surcharge or commission, and the closing balance is the wallet
            // balance adjusted by the same fee. The status then decides the sign of the change.
            if(hmTransactionType.equals(CodeConstants.RECHARGE.toString()) || hmTransactionType.equals(CodeConstants.OPERATOR_PAYMENT.toString())){
                operatorView.setVisibility(View.VISIBLE);

                try {
                    // An unparsable recharge amount counts as zero, both for the amount shown and
                    // for the balance calculation.
                    requestsAmount = new BigDecimal(hmRechargeAmount);
                } catch (Exception e) {
                    requestsAmount = BigDecimal.ZERO;
                }

                // The server timestamp is parsed as yyyy-MM-dd HH:mm:ss. If that fails, date stays
                // at the current time, and that is what the row displays.
                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmRechargeDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Displayed day-first with a 12-hour clock and an AM/PM marker.
                rechargeDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                // AppUtils.loadBannerImage loads the operator image from the value that came in
                // under the icon key.
                AppUtils.loadBannerImage(context, operatorImage, hmOperatorImage);
                number.setText(hmNumber);
                operator.setText(hmOperatorName);
                apiMessage.setText(hmApiMessage);

                BigDecimal transactionAmount;
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;
                BigDecimal commissionAmount = BigDecimal.ZERO;
                try{
                    commissionAmount = new BigDecimal(hmCommission);
                } catch (Exception e){
                    commissionAmount = BigDecimal.ZERO;
                }

                BigDecimal surchargeAmount = BigDecimal.ZERO;
                try{
                    surchargeAmount = new BigDecimal(hmSurcharge);
                } catch (Exception e){
                    surchargeAmount = BigDecimal.ZERO;
                }

                // A surcharge above zero wins: the label switches to surcharge and its value is
                // shown in red, while the commission is not used. A zero, negative or unparsable
                // surcharge falls to the commission branch instead.
                if(surchargeAmount.compareTo(BigDecimal.ZERO) == 1){
                    commissionLabel.setText(R.string.surcharge);

                    // The surcharge value goes to ViewUtils.setScaledText with scale 2 and HALF_UP
                    // rounding, using the commission text view.
                    ViewUtils.setScaledText(surchargeAmount,2, RoundingMode.HALF_UP, commission);

                    // Example: recharge 100 with surcharge 3 gives a change of 103 before the
                    // status sign is applied.
                    transactionAmount = requestsAmount.add(surchargeAmount);

                    if(hmTransactionType.equals(CodeConstants.RECHARGE.toString())) {
                        // For a recharge the closing balance is wallet minus surcharge, e.g. 500 -
                        // 3 = 497. For an operator payment it is wallet plus surcharge, 503.
                        balanceAfterTransaction = walletBalance.subtract(surchargeAmount);
                    } else if(hmTransactionType.equals(CodeConstants.OPERATOR_PAYMENT.toString())) {
                        balanceAfterTransaction = walletBalance.add(surchargeAmount);
                    }
                    else {
                        balanceAfterTransaction = BigDecimal.ZERO;
                    }

                    commissionRupee.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    commission.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
                else{
                    commissionLabel.setText(R.string.commission);

                    // The commission goes to ViewUtils.setScaledText with scale 2 and HALF_UP, and
                    // is coloured green below.
                    ViewUtils.setScaledText(commissionAmount,2, RoundingMode.HALF_UP, commission);

                    // Example: recharge 100 with commission 2 gives a change of 98 before the
                    // status sign is applied.
                    transactionAmount = requestsAmount.subtract(commissionAmount);

                    if(hmTransactionType.equals(CodeConstants.RECHARGE.toString())) {
                        // A recharge adds the commission to the closing balance, e.g. 500 + 2 =
                        // 502. An operator payment subtracts it, giving 498.
                        balanceAfterTransaction = walletBalance.add(commissionAmount);
                    } else if(hmTransactionType.equals(CodeConstants.OPERATOR_PAYMENT.toString())) {
                        balanceAfterTransaction = walletBalance.subtract(commissionAmount);
                    }
                    else {
                        balanceAfterTransaction = BigDecimal.ZERO;
                    }
                    commissionRupee.setTextColor(context.getResources().getColor(R.color.green));
                    commission.setTextColor(context.getResources().getColor(R.color.green));
                }

                // The status sets the sign. Success and pending always negate the change, making
                // it a debit. Failed and refund negate it only for a recharge, so an operator
                // payment keeps a positive change and shows as a credit. Any other status gives
                // zero.
                if(hmRechargeStatus.equals(StatusCodes.SUCCESS.toString())){
                    status.setTextColor(context.getResources().getColor(R.color.green));
                    status.setText(R.string.success);
                    // Example: a change of 98 becomes -98.
                    transactionAmount = transactionAmount.multiply(new BigDecimal(-1));
                } else if(hmRechargeStatus.equals(StatusCodes.FAILED.toString())){
                    // ViewUtils.setTextWithColor sets the failed label in red in a single call.
                    ViewUtils.setTextWithColor(context, android.R.color.holo_red_dark, status, R.string.failed);

                    if(hmTransactionType.equals(CodeConstants.RECHARGE.toString())) {
                        transactionAmount = transactionAmount.multiply(new BigDecimal(-1));
                    } else if(!hmTransactionType.equals(CodeConstants.OPERATOR_PAYMENT.toString())) {
                        transactionAmount = BigDecimal.ZERO;
                    }
                } else if(hmRechargeStatus.equals(StatusCodes.PENDING.toString())){
                    status.setTextColor(context.getResources().getColor(R.color.yellow));
                    status.setText(R.string.pending);
                    transactionAmount = transactionAmount.multiply(new BigDecimal(-1));
                } else if(hmRechargeStatus.equals(StatusCodes.REFUND.toString())){
                    // The refund label is set in blue; the sign rule that follows matches the
                    // failed case.
                    ViewUtils.setTextWithColor(context, R.color.blue, status, R.string.refund);

                    if(hmTransactionType.equals(CodeConstants.RECHARGE.toString())) {
                        transactionAmount = transactionAmount.multiply(new BigDecimal(-1));
                    } else if(!hmTransactionType.equals(CodeConstants.OPERATOR_PAYMENT.toString())) {
                        transactionAmount = BigDecimal.ZERO;
                    }
                } else {
                    // REQUEST gets a gray label. Any other status leaves the status text as the
                    // layout had it. Both give a zero change, so opening equals closing.
                    if(hmRechargeStatus.equals(StatusCodes.REQUEST.toString())){
                        ViewUtils.setTextWithColor(context, R.color.gray, status, R.string.request);
                    }
                    transactionAmount = BigDecimal.ZERO;
                }

                // Opening balance is closing minus the signed change. Successful recharge, amount
                // 100, commission 2, wallet 500: closing 502, change -98, opening 502 - (-98) =
                // 600. With surcharge 3 instead: closing 497, change -103, opening 600.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                // BigDecimal.compareTo returns only -1, 0 or 1, so exactly one of three cases
                // runs. Positive gets a + prefix, a CR suffix and green; zero is shown plain in
                // green; negative gets a DR suffix in red. No prefix is added in the negative
                // case.
                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    // ViewUtils.setScaledTextAndGetResources writes the zero amount and returns
                    // the Resources used to colour the label.
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // The operator reference becomes this row's reference number.
                ref = hmOperatorReference;
            } else if(hmTransactionType.equals(CodeConstants.FUND_REQUEST.toString())){

                // Fund request: the amount comes from request_amount, the timestamp from
                // request_date and the reference from utr_number. Only an approved request changes
                // the balance.
                fundRequestView.setVisibility(View.VISIBLE);

                try {
                    requestsAmount = new BigDecimal(hmRequestAmount);
                } catch (Exception e) {
                    requestsAmount = BigDecimal.ZERO;
                }

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // request_date uses the same server format as the other dates, falling back to
                    // the current time when it does not parse.
                    date = sdf.parse(hmRequestDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                fundRequestDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));

                // The UTR number is the reference shown for fund requests.
                ref = hmUTRNumber;
                BigDecimal transactionAmount = BigDecimal.ZERO;
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                // Approved makes the change positive and equal to the full request amount.
                // Rejected, processing and failed keep it at zero, so opening and closing are
                // equal. Any other status also keeps zero and leaves the status text unset.
                if(hmRequestStatus.equals(TransactionStatus.APPROVED.toString())){
                    ViewUtils.setTextWithColor(context, R.color.green, status, R.string.approved);
                    transactionAmount = requestsAmount;
                } else if(hmRequestStatus.equals(TransactionStatus.REJECTED.toString())){
                    status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    status.setText(R.string.rejected);
                } else if(hmRequestStatus.equals(TransactionStatus.PROCESSING.toString())){
                    status.setTextColor(context.getResources().getColor(R.color.yellow));
                    status.setText(R.string.processing);
                } else if(hmRequestStatus.equals(TransactionStatus.FAILED.toString())){
                    status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    status.setText(R.string.failed);
                }

                // Example: an approved request of 1000 with a wallet balance of 1500 gives closing
                // 1500 and opening 500, shown as +1000 CR.
                balanceAfterTransaction = walletBalance;
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                // Same three-way display as above. Only a negative request amount could reach the
                // DR case here.
                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
            } else if(hmTransactionType.equals(CodeConstants.FUND_TRANSFER.toString())){

                // Fund transfer: the amount comes from transfer_amount and the counterpart from
                // member_name. The sign depends on transfer_status together with whether
                // downline_id matches the session token.
                fundTransferView.setVisibility(View.VISIBLE);

                try {
                    requestsAmount = new BigDecimal(hmTransferAmount);
                } catch (Exception e) {
                    requestsAmount = BigDecimal.ZERO;
                }

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmTransferDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                fundTransferDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                // member_name fills the customer name field.
                customerName.setText(hmMemberName);

                BigDecimal transactionAmount = BigDecimal.ZERO;
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                // FLAG_ON with downline_id equal to the token gives +amount, FLAG_ON otherwise
                // gives -amount. FLAG_OFF with a different downline_id gives +amount, FLAG_OFF
                // with an equal one gives -amount. Other statuses keep zero. The label says credit
                // for FLAG_ON and debit for FLAG_OFF regardless of the sign.
                if(hmTransferStatus.equals(FlagValues.FLAG_ON.toString())){
                    ViewUtils.setTextWithColor(context, R.color.green, status, R.string.credit);
                    // The raw AppUtils.sessionToken is compared here, not the encrypted value sent
                    // as id in the request.
                    if(hmDownlineId.equals(AppUtils.sessionToken)){
                        transactionAmount = requestsAmount;
                    }
                    else{
                        transactionAmount = requestsAmount.multiply(new BigDecimal(-1));
                    }
                } else if(hmTransferStatus.equals(FlagValues.FLAG_OFF.toString())){
                    ViewUtils.setTextWithColor(context, android.R.color.holo_red_dark, status, R.string.debit);
                    if(!hmDownlineId.equals(AppUtils.sessionToken)){
                        transactionAmount = requestsAmount;
                    }
                    else{
                        transactionAmount = requestsAmount.multiply(new BigDecimal(-1));
                    }
                }

                // Example: FLAG_ON with a matching downline, amount 200, wallet 700 gives closing
                // 700, opening 500 and +200 CR. Without a match the change is -200 and the opening
                // balance is 900.
                balanceAfterTransaction = walletBalance;
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                // Same sign-based display: positive is +…CR in green, zero is plain green,
                // negative is …DR in red.
                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }
            } else if(hmTransactionType.equals(CodeConstants.MANUAL.toString())){

                // Manual entry: credit_amount and debit_amount are parsed separately, and each
                // falls back to zero on failure.
                BigDecimal creditAmount, debitAmount;
                try{
                    creditAmount = new BigDecimal(hmCreditAmount);
                } catch (Exception e){
                    creditAmount = BigDecimal.ZERO;
                }
                try{
                    debitAmount = new BigDecimal(hmDebitAmount);
                } catch (Exception e){
                    debitAmount = BigDecimal.ZERO;
                }

                BigDecimal transactionAmount;
                // A credit above zero makes this a credit row, and the shown amount and change
                // both equal the credit. Otherwise, including when both amounts are zero, the row
                // is labelled debit and the change is minus debit_amount; credit_amount is then
                // ignored.
                if(creditAmount.compareTo(BigDecimal.ZERO) == 1){
                    status.setTextColor(context.getResources().getColor(R.color.green));
                    status.setText(context.getResources().getString(R.string.credit));
                    requestsAmount = creditAmount;
                    transactionAmount = creditAmount;
                }
                else{
                    status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    status.setText(context.getResources().getString(R.string.debit));
                    requestsAmount = debitAmount;
                    transactionAmount = debitAmount.multiply(new BigDecimal(-1));
                }

                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: debit 50 with a wallet balance of 450 gives a change of -50 and an
                // opening balance of 450 - (-50) = 500.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                manualView.setVisibility(View.VISIBLE);

                // Manual and every later type take their timestamp from created_at, not from a
                // type-specific date key. An unparsable value again falls back to the current
                // time.
                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                manualDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if(hmTransactionType.equals(CodeConstants.CASHBACK.toString())){

                // Cashback is labelled credit, and credit_amount becomes both the shown amount and
                // a positive change.
                try{
                    requestsAmount = new BigDecimal(hmCreditAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                ViewUtils.setTextWithColor(context, R.color.green, status, R.string.credit);

                BigDecimal transactionAmount = requestsAmount;
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: cashback 10 on a wallet balance of 110 gives an opening balance of 100,
                // shown as +10 CR.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // The cashback section is made visible; its date comes from created_at and is
                // shown with the 12-hour pattern.
                cashbackView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                cashbackDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if(hmTransactionType.equals(CodeConstants.ACCOUNT_ACTIVATION.toString())){

                // Account activation is labelled debit, and debit_amount is negated to form the
                // change.
                try{
                    requestsAmount = new BigDecimal(hmDebitAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.debit);

                BigDecimal transactionAmount = requestsAmount.multiply(new BigDecimal(-1));
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: an activation charge of 99 on a wallet balance of 401 gives an opening
                // balance of 401 - (-99) = 500.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // The activation section is made visible; its date comes from created_at.
                accountActivationView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                accountActivationDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if(hmTransactionType.equals(CodeConstants.COMMISSION.toString())){

                // Commission credit: commissionLabel1 is set to the commission text, and
                // credit_amount is taken as a positive change.
                commissionLabel1.setText(R.string.commission);

                try{
                    requestsAmount = new BigDecimal(hmCreditAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                ViewUtils.setTextWithColor(context, R.color.green, status, R.string.credit);

                BigDecimal transactionAmount = requestsAmount;
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: commission 5 on a wallet balance of 505 gives an opening balance of 500
                // and +5 CR.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // The commission section is made visible; its date comes from created_at with the
                // current-time fallback.
                commissionView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                commissionDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if(hmTransactionType.equals(CodeConstants.SURCHARGE.toString())){

                // Surcharge entry: labelled debit, with debit_amount negated. Unlike the recharge
                // branch, the commission label and its colours are left alone here.
                try{
                    requestsAmount = new BigDecimal(hmDebitAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.debit);

                BigDecimal transactionAmount = requestsAmount.multiply(new BigDecimal(-1));
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: surcharge 2 on a wallet balance of 498 gives a change of -2 and an
                // opening balance of 500, shown as DR.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // The surcharge section is made visible; its date comes from created_at.
                surchargeView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                surchargeDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if(hmTransactionType.equals(CodeConstants.REFUND_COMMISSION.toString())){

                // Refund of commission: commissionLabel2 is set to the refund-commission text, and
                // debit_amount becomes a negative change.
                commissionLabel2.setText(R.string.refund_commission);

                try{
                    requestsAmount = new BigDecimal(hmDebitAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.debit);

                BigDecimal transactionAmount = requestsAmount.multiply(new BigDecimal(-1));
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a refund of 5 on a wallet balance of 500 gives an opening balance of
                // 505.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // The refund-commission section is made visible; its date comes from created_at.
                refundCommissionView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                refundCommissionDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if(hmTransactionType.equals(CodeConstants.REFUND_SURCHARGE.toString())){

                // Refund of surcharge: labelled credit, and credit_amount is a positive change.
                try{
                    requestsAmount = new BigDecimal(hmCreditAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                ViewUtils.setTextWithColor(context, R.color.green, status, R.string.credit);

                BigDecimal transactionAmount = requestsAmount;
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a refund of 2 on a wallet balance of 500 gives an opening balance of
                // 498, shown as +2 CR.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // The refund-surcharge section is made visible; its date comes from created_at.
                refundSurchargeView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                refundSurchargeDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if(hmTransactionType.equals(CodeConstants.AEPS_CREDIT.toString())){

                // AEPS_CREDIT: labelled credit, and credit_amount is taken as a positive change.
                try{
                    requestsAmount = new BigDecimal(hmCreditAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                ViewUtils.setTextWithColor(context, R.color.green, status, R.string.credit);

                BigDecimal transactionAmount = requestsAmount;
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a credit of 1000 on a wallet balance of 1200 gives an opening balance
                // of 200.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // The AEPS section is made visible; its date comes from created_at.
                aepsCreditView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                aepsCreditDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if(hmTransactionType.equals(CodeConstants.ONLINE_PAYMENT.toString())){

                // ONLINE_PAYMENT: labelled credit, with credit_amount as a positive change.
                try{
                    requestsAmount = new BigDecimal(hmCreditAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                ViewUtils.setTextWithColor(context, R.color.green, status, R.string.credit);

                BigDecimal transactionAmount = requestsAmount;
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a payment of 250 on a wallet balance of 750 gives an opening balance of
                // 500, shown as +250 CR.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // The online-payment section is made visible; its date comes from created_at.
                onlinePaymentView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                onlinePaymentDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if(hmTransactionType.equals(CodeConstants.SHOPPING_PAYMENT.toString())){

                // SHOPPING_PAYMENT: labelled debit, with debit_amount negated.
                try{
                    requestsAmount = new BigDecimal(hmDebitAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.debit);

                BigDecimal transactionAmount = requestsAmount.multiply(new BigDecimal(-1));
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a purchase of 120 on a wallet balance of 380 gives a change of -120 and
                // an opening balance of 500.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                shoppingPaymentView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // This branch and several later ones format through ViewUtils.formatDate with the
                // same 12-hour pattern, rather than building a new SimpleDateFormat.
                shoppingPaymentDate.setText(ViewUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if(hmTransactionType.equals(CodeConstants.IFT_CHARGES.toString())){

                // IFT_CHARGES: labelled debit, with debit_amount negated.
                try{
                    requestsAmount = new BigDecimal(hmDebitAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.debit);

                BigDecimal transactionAmount = requestsAmount.multiply(new BigDecimal(-1));
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a charge of 10 on a wallet balance of 490 gives an opening balance of
                // 500.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                iftChargesView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The charge date comes from created_at, with the current time used when parsing
                // fails.
                iftChargesDate.setText(ViewUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if(hmTransactionType.equals(CodeConstants.IFT.toString())){

                // IFT can go either way. Both amounts are parsed, and requestsAmount first holds
                // the credit.
                BigDecimal debitAmount;
                try{
                    requestsAmount = new BigDecimal(hmCreditAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }
                try{
                    debitAmount = new BigDecimal(hmDebitAmount);
                } catch (Exception e){
                    debitAmount = BigDecimal.ZERO;
                }

                BigDecimal transactionAmount;
                // Credit wins only when it is strictly larger than the debit. Credit 300 with
                // debit 0 gives +300. Credit 100 with debit 100 gives a debit row with a change of
                // -100 and a shown amount of 100.
                if(requestsAmount.compareTo(debitAmount) == 1){
                    ViewUtils.setTextWithColor(context, R.color.green, status, R.string.credit);
                    transactionAmount = requestsAmount;
                }
                else{
                    status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    status.setText(R.string.debit);
                    transactionAmount = debitAmount.multiply(new BigDecimal(-1));
                    // requestsAmount switches to the debit so the row shows the sum actually
                    // debited.
                    requestsAmount = debitAmount;
                }

                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a credit of 300 on a wallet balance of 800 gives an opening balance of
                // 500, shown as +300 CR.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                iftView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                iftDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if(hmTransactionType.equals(CodeConstants.PAN_APPLICATION.toString())){

                // PAN_APPLICATION: labelled debit, with debit_amount negated.
                try{
                    requestsAmount = new BigDecimal(hmDebitAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.debit);

                BigDecimal transactionAmount = requestsAmount.multiply(new BigDecimal(-1));
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a fee of 107 on a wallet balance of 393 gives an opening balance of
                // 500.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                panApplicationView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The application date comes from created_at.
                applicationDate.setText(ViewUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if(hmTransactionType.equals(CodeConstants.REFUND_ONLINE_PAYMENT.toString())){

                // REFUND_ONLINE_PAYMENT: labelled credit, with credit_amount as a positive change.
                try{
                    requestsAmount = new BigDecimal(hmCreditAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                ViewUtils.setTextWithColor(context, R.color.green, status, R.string.credit);

                BigDecimal transactionAmount = requestsAmount;
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a refund of 250 on a wallet balance of 500 gives an opening balance of
                // 250.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                refundOnlinePaymentView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                refundOnlinePaymentDate.setText(ViewUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if(hmTransactionType.equals(CodeConstants.FORM_CHARGE_REFUND.toString())){

                // FORM_CHARGE_REFUND: labelled credit, with credit_amount as a positive change.
                try{
                    requestsAmount = new BigDecimal(hmCreditAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                ViewUtils.setTextWithColor(context, R.color.green, status, R.string.credit);

                BigDecimal transactionAmount = requestsAmount;
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a refund of 50 on a wallet balance of 550 gives an opening balance of
                // 500.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                formChargeRefundView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                formChargeRefundDate.setText(ViewUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if(hmTransactionType.equals(CodeConstants.FORM_CHARGE.toString())){

                // FORM_CHARGE: labelled debit, with debit_amount negated.
                try{
                    requestsAmount = new BigDecimal(hmDebitAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.debit);

                BigDecimal transactionAmount = requestsAmount.multiply(new BigDecimal(-1));
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a charge of 50 on a wallet balance of 450 gives an opening balance of
                // 500.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                formChargeView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                formChargeDate.setText(ViewUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            } else if(hmTransactionType.equals(CodeConstants.PG_CHARGES.toString())){

                // PG_CHARGES: labelled debit, with debit_amount negated.
                try{
                    requestsAmount = new BigDecimal(hmDebitAmount);
                } catch (Exception e){
                    requestsAmount = BigDecimal.ZERO;
                }

                status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.debit);

                BigDecimal transactionAmount = requestsAmount.multiply(new BigDecimal(-1));
                BigDecimal balanceAfterTransaction;
                BigDecimal balanceBeforeTransaction;

                balanceAfterTransaction = walletBalance;
                // Example: a charge of 3 on a wallet balance of 497 gives a change of -3 and an
                // opening balance of 500.
                balanceBeforeTransaction = balanceAfterTransaction.subtract(transactionAmount);

                ViewUtils.setScaledText(balanceBeforeTransaction,2, RoundingMode.HALF_UP, openingBalance);
                ViewUtils.setScaledText(balanceAfterTransaction,2, RoundingMode.HALF_UP, closingBalance);

                if(transactionAmount.compareTo(BigDecimal.ZERO) == 1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("+");
                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " CR"));

                    balanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == 0){
                    Resources resources = ViewUtils.setScaledTextAndGetResources(transactionAmount,2, RoundingMode.HALF_UP, balance, context);

                    balanceLabel.setTextColor(resources.getColor(R.color.green));
                    balance.setTextColor(context.getResources().getColor(R.color.green));
                }
                else if(transactionAmount.compareTo(BigDecimal.ZERO) == -1){
                    StringBuilder sb = new StringBuilder();

                    balance.setText(ViewUtils.appendScaledAmount(transactionAmount, 2, RoundingMode.HALF_UP, sb, " DR"));

                    balanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    balance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                pgChargesView.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = null;
                Date date = new Date();
                try {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sdf.parse(hmCreatedAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The last branch in the chain; a type matching none of the branches falls through
                // with every section hidden.
                pgChargesDate.setText(ViewUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            }

            // The amount is shown unsigned, without trailing zeros and in plain notation. 100.50
            // shows as 100.5, and 100.00 becomes 1E+2 after stripping, which toPlainString prints
            // as 100.
            rechargeAmount.setText(requestsAmount.stripTrailingZeros().toPlainString());
            // The reference is empty for every type except recharge, operator payment and fund
            // request.
            referenceNo.setText(ref);

            // The finished row is returned; nothing is kept for reuse by a later call.
            return rowView;
        }
    }
}
