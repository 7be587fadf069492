/*
 * Shows one member's transaction history for a date range the user picks. onCreate fills both date
 * fields with today, takes the member from the "Details" intent extra, shows the shimmer
 * placeholder and makes the first request; the search button repeats it with the current field
 * values. getMemberTransactionHistory turns the dd/MM/yyyy field text into yyyy-MM-dd, encrypts
 * the member id and both dates with AppUtils.encryptAes and hands them to ApiRequestTask with this
 * activity as the callback. The reply arrives in navigateAfterLogin, which parses a JSON array
 * into Transaction rows for the list and falls back to an empty-state view when no rows result.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Member;
import com.fennotro.data.TransactionAdapter;
import com.fennotro.data.Transaction;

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

public class MemberTransactionHistoryDetails extends AppCompatActivity implements LoginResultCallback {

    /**
     * Both fields hold dd/MM/yyyy text; onCreate sets them to today, the date pickers rewrite
     * them, and the request reformats them before sending.
     */
    public EditText fromDate, toDate;
    public ListView resultList;
    public RelativeLayout emptyView;
    /**
     * Empty until onCreate finds a "Details" extra; a search run without one still sends the
     * encrypted empty string as the id.
     */
    public String MemberId = "";
    public ShimmerFrameLayout shimmerLayout;

    /**
     * isPullToRefresh is passed through to ApiRequestTask unchanged: the first load from onCreate
     * passes false and the search button passes true.
     */
    public final void getMemberTransactionHistory(Boolean isPullToRefresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encryptAes(MemberId));
        String from_Date = "";
        String to_Date = "";
        // An empty field, or text that fails to parse, leaves its date as the empty string, which
        // is still encrypted and sent; a parse failure is only printed.
        if (!FormUtils.textEquals(fromDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
                // Re-expresses the entered day-month-year text in year-month-day order, the form
                // this request sends.
                from_Date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!FormUtils.textEquals(toDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
                to_Date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", AppUtils.encryptAes(from_Date));
        params.put("to_date", AppUtils.encryptAes(to_Date));

        // The activity fills three of the arguments and implements LoginResultCallback, so the
        // response comes back through its navigateAfterLogin.
        ApiRequestTask apiPostRequest = new ApiRequestTask(this, this, ApiUrls.MEMBER_TRANSACTION_HISTORY, params, this, isPullToRefresh);
        apiPostRequest.sendRequest();
    }

    /**
     * Opens a date picker starting at the date already in fromDate, or at today when the field is
     * empty, and writes the chosen day back as dd/MM/yyyy.
     */
    public void onFromDateClick(View view) {
        Calendar cal = Calendar.getInstance();

        if (!FormUtils.textEquals(fromDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
            } catch (ParseException e) {
                // Where the picker starts after a parse failure depends on the Date that
                // handleParseError returns.
                date = ViewUtils.handleParseError(e);
            }
            cal.setTime(date);
        }

        // Calendar.MONTH is zero-based, the same as the month DatePickerDialog takes, so it is
        // passed without adjustment.
        int fYear = cal.get(Calendar.YEAR);
        int fMonth = cal.get(Calendar.MONTH);
        int fDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog fromDatePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Date datetime;
                        try {
                            // The picker reports months zero-based, so adding 1 gives the calendar
                            // month: March arrives as 2 and is written as 3 before parsing.
                            datetime = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            datetime = ViewUtils.handleParseError(e);
                        }
                        String selectedDate = ViewUtils.formatDate("dd/MM/yyyy", datetime);
                        fromDate.setText(selectedDate);
                    }
                }, fYear, fMonth, fDay);
        ViewUtils.showMaxDatePicker(fromDatePicker.getDatePicker(), fromDatePicker);
    }

    /**
     * Works like onFromDateClick, but reads from and writes to toDate.
     */
    public void onToDateClick(View view) {
        Calendar cal = Calendar.getInstance();

        if (!FormUtils.textEquals(toDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }
            cal.setTime(date);
        }

        int fYear = cal.get(Calendar.YEAR);
        int fMonth = cal.get(Calendar.MONTH);
        int fDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog toDatePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Date datetime;
                        try {
                            datetime = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            datetime = ViewUtils.handleParseError(e);
                        }
                        String selectedDate = ViewUtils.formatDate("dd/MM/yyyy", datetime);
                        toDate.setText(selectedDate);
                    }
                }, fYear, fMonth, fDay);
        ViewUtils.showMaxDatePicker(toDatePicker.getDatePicker(), toDatePicker);
    }


    /**
     * Each array element must carry every key read below: org.json's getString throws
     * JSONException on a missing key, which ends the loop, but rows already added are still shown.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Rows are built only when isError is false; the true case leaves the list as it
        // was.
        if (!isError) {
            resultList.setVisibility(View.VISIBLE);
            // Rows are appended to the list that this call returns.
            ArrayList<Transaction> transactionList = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            try {
                JSONArray apiResponseArray = new JSONArray(response);
                for (int i = 0; i < apiResponseArray.length(); i++) {
                    JSONObject jsonObject = apiResponseArray.getJSONObject(i);
                    String operator_ID = jsonObject.getString("operator_id");
                    String operatorName = jsonObject.getString("operator_name");
                    String number = jsonObject.getString("number");
                    String status = jsonObject.getString("status");
                    // A recharge_amount that BigDecimal cannot parse is shown as 0; a valid one
                    // loses trailing zeros without exponent notation, so "150.50" becomes "150.5"
                    // and "100.00" becomes "100".
                    String rechargeAmount = jsonObject.getString("recharge_amount");
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(rechargeAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    String txnID = jsonObject.getString("txn_id");
                    String rechargeDate = jsonObject.getString("recharge_date");
                    // Starts as the current time, so a recharge_date that fails to parse is shown
                    // as now instead of dropping the row.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Converts the 24-hour server time to 12-hour time with an AM/PM marker, e.g.
                    // 14:05:00 becomes 02:05:00 PM.
                    String finalDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                    String operatorReference = jsonObject.getString("operator_reference");
                    String circleID = jsonObject.getString("circle_id");
                    String circleName = jsonObject.getString("circle_name");
                    String service = jsonObject.getString("service");
                    String apiMessage = jsonObject.getString("api_message");
                    String icon = jsonObject.getString("icon");
                    transactionList.add(new Transaction(operator_ID, operatorName, number, status, amount.stripTrailingZeros().toPlainString(), txnID, finalDate, operatorReference, circleID, circleName, service, apiMessage, icon));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TransactionAdapter adapter = new TransactionAdapter(this, transactionList, true);
            resultList.setAdapter(adapter);
            // An empty list, including one cut short at its first element, makes the ListView show
            // emptyView instead.
            resultList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history_details);

        fromDate = findViewById(R.id.txtFromDate);
        toDate = findViewById(R.id.txtToDate);
        Button btnSearch = findViewById(R.id.btnSearch);
        resultList = findViewById(R.id.lvReport);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // set default date
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        fromDate.setText(today);
        toDate.setText(today);

        Intent intent = getIntent();
        // Without the extra nothing is requested, and the list and shimmer keep their layout
        // visibility until the user searches.
        if(intent.hasExtra("Details")) {
            Member member = (Member) intent.getSerializableExtra("Details");
            getSupportActionBar().setTitle(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");
            MemberId = member.getID();
            // The list stays hidden and the shimmer shown until a successful reply reaches
            // navigateAfterLogin; an error reply changes neither.
            resultList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            getMemberTransactionHistory(false);
        }
    }

    /**
     * Re-runs the query with whatever dates are currently in the two fields.
     */
    public void onSearchClick(View view) {
        getMemberTransactionHistory(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar Up arrow like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
