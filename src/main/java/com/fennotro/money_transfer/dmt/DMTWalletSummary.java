/*
 * Shows wallet credits, debits and balances for a date range. Both date fields start at today's
 * date in dd/MM/yyyy form and are converted to yyyy-MM-dd, encrypted and posted; the search button
 * and the initial load go through the same fetch. The reply is a JSON array that
 * navigateAfterLogin turns into Wallet rows with two-decimal amounts for the ListView, with an
 * empty view when there are none. The date fields open pickers seeded from their current text, and
 * a loading placeholder covers the list while a request is pending.
 */
package com.fennotro.money_transfer.dmt;

import forms.FormUtils;

import android.app.DatePickerDialog;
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
import com.fennotro.data.Wallet;
import com.fennotro.data.WalletAdapter;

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

public class DMTWalletSummary extends AppCompatActivity implements LoginResultCallback {

    public RelativeLayout emptyView;
    public ListView summaryList;
    public EditText fromDateEdit, toDateEdit;
    public ShimmerFrameLayout shimmerLayout;
    public Button btnSearch;

    public final void fetchWalletSummary(){
        // The list stays hidden behind the shimmer placeholder until navigateAfterLogin shows it
        // again.
        summaryList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        // An empty field, or text that does not parse as dd/MM/yyyy, leaves an empty string, which
        // is still encrypted and sent.
        String fromDate = "";
        if(!FormUtils.textEquals(fromDateEdit, "")){
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateEdit.getText().toString().trim());

                SimpleDateFormat fromSDF = new SimpleDateFormat("yyyy-MM-dd");
                // The day-first field text is rewritten year-first with two-digit month and day,
                // the order used in the request.
                fromDate = fromSDF.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if(!FormUtils.textEquals(toDateEdit, "")){
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateEdit.getText().toString().trim());

                SimpleDateFormat toSDF = new SimpleDateFormat("yyyy-MM-dd");
                toDate = toSDF.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", AppUtils.encryptAes(fromDate));
        params.put("to_date", AppUtils.encryptAes(toDate));
        new ApiRequestTask(DMTWalletSummary.this, DMTWalletSummary.this, ApiUrls.DMT_WALLET_SUMMARY, params, DMTWalletSummary.this, false).sendRequest();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        summaryList = findViewById(R.id.lvWalletSummary);
        fromDateEdit = findViewById(R.id.txtFromDate);
        toDateEdit = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Both fields start at today, so the first fetch, made right away, covers only the current
        // day.
        fromDateEdit.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateEdit.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        fetchWalletSummary();

        com.fennotro.data.ViewUtils.applyClickEffect(fromDateEdit, toDateEdit, btnSearch);
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            summaryList.setVisibility(View.VISIBLE);
            // The shimmer layout is passed with View.GONE, and the list returned here collects the
            // parsed rows.
            ArrayList<Wallet> data = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    BigDecimal creditAmount = BigDecimal.ZERO;
                    BigDecimal debitAmount = BigDecimal.ZERO;
                    BigDecimal walletBalance = BigDecimal.ZERO;

                    String dateTime = jsonObject.getString("created_at");

                    Date date = new Date();
                    try {
                        // A created_at value that does not match yyyy-MM-dd HH:mm:ss keeps the
                        // current time instead, so the row is still shown.
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The time is redisplayed day-first on a 12-hour clock with an AM/PM marker.
                    dateTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // Each amount that is missing or not a number becomes zero, so one bad field
                    // does not drop the row.
                    try {
                        creditAmount = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception e) {
                        creditAmount = BigDecimal.ZERO;
                    }
                    try {
                        debitAmount = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception e) {
                        debitAmount = BigDecimal.ZERO;
                    }
                    try {
                        walletBalance = new BigDecimal(jsonObject.getString("wallet_balance"));
                    } catch (Exception e) {
                        walletBalance = BigDecimal.ZERO;
                    }

                    String transactionID = jsonObject.getString("txn_id");
                    // A JSON null id is read as the text "null" and is shown blank.
                    if (transactionID.equals("null"))
                        transactionID = "";
                    String transactionType = jsonObject.getString("transaction_type");

                    // Amounts are rounded half-up to two places: 12.345 becomes 12.35 and 12.344
                    // becomes 12.34.
                    data.add(new Wallet(dateTime, creditAmount.setScale(2, RoundingMode.HALF_UP), debitAmount.setScale(2, RoundingMode.HALF_UP), walletBalance.setScale(2, RoundingMode.HALF_UP), transactionID, transactionType));
                }
            } catch (JSONException e) {
                // A malformed array, or a row missing created_at, txn_id or transaction_type,
                // stops parsing at that point, but rows already read are still shown.
                e.printStackTrace();
            }

            WalletAdapter adapter = new WalletAdapter(DMTWalletSummary.this, data);
            summaryList.setAdapter(adapter);
            // When no rows were added, the ListView shows the empty view instead.
            summaryList.setEmptyView(emptyView);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Seeds a date picker from the field's current date, or from today when the field is empty,
     * and writes the picked date back as dd/MM/yyyy.
     */
    public void onFromDateClick(View v) {
        Calendar newCalendar = Calendar.getInstance();

        if (!FormUtils.textEquals(fromDateEdit, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateEdit.getText().toString().trim());
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }
            newCalendar.setTime(date);
        }

        int year = newCalendar.get(Calendar.YEAR);
        int month = newCalendar.get(Calendar.MONTH);
        int day = newCalendar.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(DMTWalletSummary.this, (view, year1, monthOfYear, dayOfMonth) -> {
            Date date;
            try {
                // Picker months run from 0 to 11, so monthOfYear + 1 gives the calendar month;
                // March arrives as 2 and is parsed as 3.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year1);
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }

            // Formatting again with the same pattern zero-pads single-digit days and months that
            // came from the picker.
            String date_user = ViewUtils.formatDate("dd/MM/yyyy", date);
            fromDateEdit.setText(date_user);
        }, year, month, day);

        ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works like onFromDateClick but reads and writes the to-date field.
     */
    public void onToDateClick(View v) {
        Calendar newCalendar = Calendar.getInstance();

        if (!FormUtils.textEquals(toDateEdit, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateEdit.getText().toString().trim());
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }
            newCalendar.setTime(date);
        }

        int year = newCalendar.get(Calendar.YEAR);
        int month = newCalendar.get(Calendar.MONTH);
        int day = newCalendar.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(DMTWalletSummary.this, (view, year1, monthOfYear, dayOfMonth) -> {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year1);
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }

            String date_user = ViewUtils.formatDate("dd/MM/yyyy", date);
            toDateEdit.setText(date_user);
        }, year, month, day);

        ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    public void onSearchClick(View v) {
        // Runs the fetch again with whatever dates the two fields now hold.
        fetchWalletSummary();
    }
}
