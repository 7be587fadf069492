/*
 * Shows a credit/debit transaction report for a date range, either for downline members or for the
 * signed-in user, depending on the isSelfReport intent extra. onCreate binds the views, fills both
 * date fields with today and calls loadReport. loadReport converts the dd/MM/yyyy field text to
 * yyyy-MM-dd and posts it through ApiRequestTask to one of two endpoints. The reply arrives in
 * navigateAfterLogin, which turns each JSON entry into a string map and hands the list to
 * CreditDebitAdapter for the ListView. The date fields open pickers that write back in dd/MM/yyyy,
 * the search button reloads, and tapping a member-report row opens MemberCreditDebitDetails with
 * that row's map.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import forms.FormUtils;
import util.IntentUtils;

public class MemberCreditDebit extends AppCompatActivity implements LoginResultCallback {

    /**
     * The ListView shows this in place of rows when the adapter holds no items; it is registered
     * in navigateAfterLogin.
     */
    public RelativeLayout emptyView;
    public Button searchButton;
    public EditText fromDateInput, toDateInput;
    /**
     * Set visible in onCreate for the first load, and passed to FormUtils.hideShimmer when a
     * successful reply arrives.
     */
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Read from the launching intent in onCreate. It picks the endpoint in loadReport, and in the
     * adapter it turns amounts black and leaves rows without a tap action.
     */
    public Boolean isSelfReport = false;

    public ListView reportList;

    /**
     * Builds the request body from the two date fields and sends it. showProgressBar is false for
     * the first load, where the shimmer shows progress, and true for searches.
     */
    public final void loadReport(Boolean showProgressBar) {
        String fromDate = "", toDate = "";

        // An empty field sends an empty string. Text that fails to parse is logged and also leaves
        // the empty string, so the request goes out without that bound instead of failing. Day,
        // month and year are reordered from dd/MM/yyyy to yyyy-MM-dd. Because SimpleDateFormat is
        // lenient by default, out-of-range text such as day 32 rolls into the next month rather
        // than failing.
        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date dob;
            try {
                dob = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(dob);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!FormUtils.textEquals(toDateInput, "")) {
            Date dob;
            try {
                dob = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(dob);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, String> details = new HashMap<>();
        // The converted dates and the keys from_date and to_date are handed to
        // IntentUtils.putEntries to fill the request body.
        IntentUtils.putEntries(fromDate, details, "from_date", toDate, "to_date");

        // Self reports are served by a separate endpoint
        String url = isSelfReport ? ApiUrls.SELF_CREDIT_DEBIT_REPORT : ApiUrls.MEMBER_CREDIT_DEBIT_REPORT;
        // This activity implements LoginResultCallback and is passed in, so the reply is handled
        // in navigateAfterLogin.
        new ApiRequestTask(this, this, url, details, this, showProgressBar).sendRequest();
    }

    /**
     * Opens a date picker seeded with the date already in the from field, or with today when the
     * field is empty. It writes the chosen date back as dd/MM/yyyy. It takes a View, matching a
     * click handler.
     */
    public void onFromDateClick(View view) {
        Calendar cal = Calendar.getInstance();
        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date dob;
            try {
                dob = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                // When the field text doesn't parse, the date returned by handleParseError seeds
                // the calendar instead.
                dob = com.fennotro.ViewUtils.handleParseError(e);
            }
            cal.setTime(dob);
        }
        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, which is also what DatePickerDialog takes, so the value
        // is passed on unchanged.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                Date dt;
                try {
                    // The picker reports a zero-based month, so m + 1 is needed: picking the third
                    // month gives m = 2 and text d/3/y. Parsing the assembled text and formatting
                    // it with the dd/MM/yyyy pattern gives the same shape the field is later
                    // parsed with.
                    dt = new SimpleDateFormat("dd/MM/yyyy").parse(d + "/" + (m + 1) + "/" + y);
                } catch (ParseException e) {
                    dt = com.fennotro.ViewUtils.handleParseError(e);
                }
                String date = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", dt);
                fromDateInput.setText(date);
            }
        }, year, month, day);
        // The dialog is displayed through ViewUtils.showMaxDatePicker rather than by calling
        // show() here.
        com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes the to-date field, so the two fields
     * are chosen independently.
     */
    public void onToDateClick(View view) {
        Calendar cal = Calendar.getInstance();
        if (!FormUtils.textEquals(toDateInput, "")) {
            Date dob;
            try {
                dob = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                dob = com.fennotro.ViewUtils.handleParseError(e);
            }
            cal.setTime(dob);
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                Date dt;
                try {
                    dt = new SimpleDateFormat("dd/MM/yyyy").parse(d + "/" + (m + 1) + "/" + y);
                } catch (ParseException e) {
                    dt = com.fennotro.ViewUtils.handleParseError(e);
                }
                String date = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", dt);
                toDateInput.setText(date);
            }
        }, year, month, day);
        com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Renders each row map built in navigateAfterLogin into member_cr_dr_view. As an inner class
     * it reads the activity's isSelfReport and uses the activity's resources and startActivity.
     */
    public final class CreditDebitAdapter extends ArrayAdapter<HashMap<String, String>> {
        public final Context context;
        public final ArrayList<HashMap<String, String>> items;
        public final int layoutResId;

        public CreditDebitAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.member_cr_dr_view, items);
            this.context = context;
            this.items = items;
            layoutResId = R.layout.member_cr_dr_view;
        }

        @Override
        public final View getView(int position, View rowView, ViewGroup parent) {
            // A fresh row is inflated on every call and rowView is not reused, so each scroll
            // rebuilds the row views from the map.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvMemberName = view.findViewById(R.id.tvMemberName);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvDate = view.findViewById(R.id.tvDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            // Self reports override the amount colour with black; otherwise the layout's own
            // colour stays.
            if (isSelfReport) {
                tvAmount.setTextColor(Color.BLACK);
            }

            HashMap<String, String> item = items.get(position);

            String memberName = item.get("member_name");
            String transactionDate = item.get("date");
            String transactionAmount = item.get("amount");
            String status = item.get("status");

            tvMemberName.setText(memberName);
            tvDate.setText(transactionDate);
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + transactionAmount);

            // Status "1" marks a credit. Every other value, including an empty string, shows as a
            // debit.
            if (status.equals("1")) {
                tvStatus.setText(R.string.credit);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else {
                tvStatus.setText(R.string.debit);
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            }

            // Only member reports get a tap action. The row's map goes into the Details extra,
            // which works because HashMap is Serializable; MemberCreditDebitDetails reads it back
            // with getSerializableExtra.
            if (!isSelfReport) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, MemberCreditDebitDetails.class);
                        intent.putExtra("Details", item);
                        startActivity(intent);
                    }
                });

                ViewUtils.applyClickEffect(view);
            }

            return view;
        }
    }

    /**
     * Handles the report reply. On success it shows the list, builds one map per JSON entry and
     * installs a new adapter. When isError is true nothing here changes, so the list stays hidden
     * and the shimmer stays visible after the first load.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if(!isError) {
            reportList.setVisibility(View.VISIBLE);
            // hideShimmer is given the shimmer and View.GONE, and the list it returns is the one
            // filled below and handed to the adapter.
            ArrayList<HashMap<String, String>> values = FormUtils.hideShimmer(shimmerLayout, View.GONE);

            try {
                // The reply is read as a JSON array of transaction objects. A missing key in any
                // entry throws, and the throw is caught after the loop, so rows already added are
                // kept and the later ones are dropped.
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    String created = object.getString("transfer_date");
                    String amount = object.getString("amount");
                    String status = object.getString("status");
                    String remark = object.getString("narration");
                    String memberName;
                    // Entries carry either transferer_name or downline_customer as the name;
                    // transferer_name wins when both are present.
                    if(object.has("transferer_name")) {
                        memberName = object.getString("transferer_name");
                    } else {
                        memberName = object.getString("downline_customer");
                    }
                    String memberID = object.getString("customer_display_id");

                    Date dt;
                    String trnDate = "";
                    try {
                        // Server timestamps are 24-hour yyyy-MM-dd HH:mm:ss and are shown as
                        // 12-hour time with AM/PM, so 14:05:09 becomes 02:05:09 PM. A timestamp
                        // that fails to parse leaves the date blank but keeps the row.
                        dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created);
                        trnDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(dt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    BigDecimal amt;

                    try {
                        // An amount that isn't a valid decimal shows as 0 rather than dropping the
                        // row.
                        amt = new BigDecimal(amount);
                    } catch (Exception e){
                        amt = BigDecimal.ZERO;
                    }

                    HashMap<String, String> item = new HashMap<>();
                    item.put("member_name", memberName);
                    item.put("date", trnDate);
                    // stripTrailingZeros removes padding and toPlainString avoids exponent form,
                    // so 1500.00 becomes 1500 and 12.50 becomes 12.5.
                    item.put("amount", amt.stripTrailingZeros().toPlainString());
                    item.put("member_id", memberID);
                    item.put("remark", remark);
                    item.put("status", status);
                    values.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter and empty view are set even when parsing stopped early, so a bad reply
            // shows the rows parsed so far, or the empty view.
            CreditDebitAdapter adapter = new CreditDebitAdapter(this, values);
            reportList.setAdapter(adapter);
            reportList.setEmptyView(emptyView);
        }
    }

    /**
     * Binds the views, applies the self-report title and the starting dates, then starts the first
     * load.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit);

        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // isSelfReport stays false unless the launching intent carries the extra, and the self
        // report gets its own title.
        if (intent.hasExtra("isSelfReport")) {
            isSelfReport = intent.getBooleanExtra("isSelfReport", false);
            if (isSelfReport) {
                getSupportActionBar().setTitle(R.string.credit_debit_report);
            }
        }

        // Both fields start at today, so the first request covers a single day.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        fromDateInput.setText(date);
        toDateInput.setText(date);

        ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);

        // The list stays hidden behind the shimmer until navigateAfterLogin makes it visible.
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The first load passes false, so only the shimmer shows progress.
        loadReport(false);
    }

    /**
     * Reloads with the current field values and asks ApiRequestTask for a progress bar. Each
     * successful reply replaces the adapter.
     */
    public void onSearchClick(View view) {
        loadReport(true);
    }

    /**
     * Up navigation runs the back action, closing this screen.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
