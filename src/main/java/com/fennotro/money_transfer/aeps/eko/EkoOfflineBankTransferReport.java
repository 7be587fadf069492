/*
 * Screen listing offline bank transfers for an optional date range, with each one drawn through
 * the inner ReportAdapter. loadReport hides the list, shows the shimmer, converts the from and to
 * fields from dd/MM/yyyy to yyyy-MM-dd, passes both through AppUtils.encryptAes and sends the
 * report request. It runs on creation and on each search. navigateAfterLogin turns the JSON array
 * reply into one map per transfer, and ReportAdapter reads those maps by the same keys to fill
 * each row. The two date pickers open on the date already in their field and write the chosen date
 * back as dd/MM/yyyy text.
 */
package com.fennotro.money_transfer.aeps.eko;

import forms.FormUtils;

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
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApprovalStatus;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoOfflineBankTransferReport extends AppCompatActivity implements LoginResultCallback {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Date bounds typed or picked as dd/MM/yyyy; an empty field means that bound is sent empty.
     */
    public EditText fromDateInput, toDateInput;
    public ListView reportList;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Row adapter over the report maps; because it is an inner class, its callback can call the
     * screen's loadReport.
     */
    public final class ReportAdapter extends ArrayAdapter<HashMap<String, String>> implements LoginResultCallback {

        public final Context context;
        public final int layoutId;
        /**
         * Maps built in navigateAfterLogin; every key read in getView must match a key put there.
         */
        public final ArrayList<HashMap<String, String>> items;

        public ReportAdapter(Context context, ArrayList<HashMap<String, String>> values) {
            super(context, R.layout.offline_transfer_view, values);

            this.context = context;
            this.layoutId = R.layout.offline_transfer_view;
            this.items = values;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates a new row for each position and fills it from that row's map.
            View view = inflater.inflate(layoutId, null);

            TextView amountView = view.findViewById(R.id.tvAmount);
            TextView statusView = view.findViewById(R.id.tvStatus);
            TextView nameView = view.findViewById(R.id.tvName);
            TextView bankNameView = view.findViewById(R.id.tvBankName);
            TextView accountNumberView = view.findViewById(R.id.tvAccountNumber);
            TextView ifscCodeView = view.findViewById(R.id.tvIFSCCode);
            TextView transactionIDView = view.findViewById(R.id.tvTransactionID);
            TextView dateView = view.findViewById(R.id.tvDate);

            final HashMap<String, String> row = items.get(position);
            String amount = row.get("amount");
            String status = row.get("status");
            String transactionID = row.get("txn_id");
            String transactionDate = row.get("created_at");
            String accountNumber = row.get("account_number");
            String ifscCode = row.get("ifsc");
            String holderName = row.get("ac_holder_name");
            String bankName = row.get("name");

            amountView.setText(amount);
            // Only the four ApprovalStatus values set the text and colour; any other status leaves
            // the layout's default.
            if (status.equals(ApprovalStatus.APPROVED.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.approved);
            } else if (status.equals(ApprovalStatus.REJECTED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.rejected);
            } else if (status.equals(ApprovalStatus.PROCESSING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.processing);
            } else if (status.equals(ApprovalStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            }
            transactionIDView.setText("Tx. ID " + transactionID);

            // Starts as the current time, so a created_at value that fails to parse is shown as
            // now.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The server's 24-hour time is shown in 12-hour form, so 14:05:09 appears as 02:05:09
            // PM.
            dateView.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            accountNumberView.setText(accountNumber);
            ifscCodeView.setText(ifscCode);
            nameView.setText(holderName);
            bankNameView.setText(bankName);

            return view;
        }

        @Override
        public final void navigateAfterLogin(String result, boolean isError) {
            // On success the reply's message is shown and the whole report reloads; a missing
            // status or message key throws and is only logged, so no reload happens.
            if (!isError) {
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    String message = response.getString("message");
                    AppUtils.showToast(context, message);

                    loadReport();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_offline_bank_transfer_report);
        getSupportActionBar().setTitle(R.string.offline_bank_transfer_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        reportList = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // The first load runs with empty date fields, so both dates are sent as encrypted empty
        // strings.
        loadReport();
        ViewUtils.applyClickEffect(searchButton, fromDateInput, toDateInput);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The picker opens on the date already in the field, or today if the field is empty.
     * Unparseable text falls back to ViewUtils.handleParseError.
     */
    public void onFromDateClick(View view) {
        Calendar c = Calendar.getInstance();
        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            c.setTime(date);
        }
        int year = c.get(Calendar.YEAR);
        // Calendar months are 0-based, which matches what DatePickerDialog expects, so no shift is
        // needed here.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is 0-based, hence the +1; unpadded text such as day 5 of
                    // month index 2 (5/3/year) still parses with the dd/MM/yyyy pattern.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = com.fennotro.ViewUtils.handleParseError(e);
                }
                String selectedDate = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(selectedDate);
            }
        }, year, month, day);
        com.fennotro.ViewUtils.showMaxDatePicker(dlg.getDatePicker(), dlg);
    }

    /**
     * Works like onFromDateClick but reads and writes the to-date field.
     */
    public void onToDateClick(View view) {
        Calendar c = Calendar.getInstance();
        if (!FormUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            c.setTime(date);
        }
        int year = c.get(Calendar.YEAR);
        // Same 0-based month as in onFromDateClick, passed straight to the picker.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The +1 turns the picker's 0-based month into the calendar month that the
                    // dd/MM/yyyy pattern reads.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = com.fennotro.ViewUtils.handleParseError(e);
                }
                String selectedDate = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(selectedDate);
            }
        }, year, month, day);
        com.fennotro.ViewUtils.showMaxDatePicker(dlg.getDatePicker(), dlg);
    }

    /**
     * Dates are sent as yyyy-MM-dd, so a field holding 07/11/YYYY goes out as YYYY-11-07; an empty
     * field, or one that fails to parse, is sent as an empty string.
     */
    public final void loadReport() {
        // The list stays hidden behind the shimmer until a successful reply reaches
        // navigateAfterLogin.
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> parameters = new HashMap<>();
        String fromDate = "";
        String toDate = "";
        if (!FormUtils.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!FormUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both keys are always sent, even when their values are empty.
        parameters.put("from_date", AppUtils.encryptAes(fromDate));
        parameters.put("to_date", AppUtils.encryptAes(toDate));

        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.OFFLINE_BANK_TRANSFER_REPORT, parameters, this, true);
        apiRequestTask.sendRequest();
    }

    public void onSearchClick(View view) {
        loadReport();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // A reply with isError set leaves the shimmer showing and the list hidden.
        if (!isError) {
            reportList.setVisibility(View.VISIBLE);
            // FormUtils.hideShimmer is given the shimmer and GONE, and the list it returns
            // receives the rows.
            ArrayList<HashMap<String, String>> subReportList = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            try {
                JSONArray response = new JSONArray(result);
                // A missing key throws out of the loop; rows read before it stay and are still
                // shown.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj = response.getJSONObject(i);
                    String amount = obj.getString("amount");
                    String status = obj.getString("status");
                    String transactionID = obj.getString("txn_id");
                    String transactionDate = obj.getString("created_at");
                    String accountNumber = obj.getString("account_number");
                    String ifscCode = obj.getString("ifsc");
                    String holderName = obj.getString("ac_holder_name");
                    String bankName = obj.getString("name");

                    // Each row map uses the same key names as the JSON fields, which are the keys
                    // ReportAdapter reads.
                    HashMap<String, String> row = new HashMap<>();
                    row.put("amount", amount);
                    row.put("status", status);
                    row.put("txn_id", transactionID);
                    row.put("created_at", transactionDate);
                    row.put("account_number", accountNumber);
                    row.put("ifsc", ifscCode);
                    row.put("ac_holder_name", holderName);
                    row.put("name", bankName);
                    subReportList.add(row);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is set even after a parse failure, and setEmptyView shows emptyView when
            // there are no rows.
            ReportAdapter reportAdapter = new ReportAdapter(this, subReportList);
            reportList.setAdapter(reportAdapter);
            reportList.setEmptyView(emptyView);
        }
    }
}
