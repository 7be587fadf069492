/*
 * Shows wallet transactions between two dates that the user picks. Both date fields start at
 * today's date in dd/MM/yyyy, and onCreate runs the first search at once; the search button
 * repeats it with whatever dates are in the fields. loadWalletSummary turns each date into
 * yyyy-MM-dd, encrypts it with AppUtils.encryptAes and posts it through ApiRequestTask.
 * ApiRequestTask answers through navigateAfterLogin, because this activity is its
 * LoginResultCallback. That callback turns the JSON array reply into Wallet rows for the list. The
 * two date fields are the shared state: the pickers write them and the search reads them.
 */
package com.fennotro.money_transfer.aeps;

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
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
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

public class AEPSWalletSummary extends AppCompatActivity implements LoginResultCallback {

    /**
     * These views are bound in onCreate, and the date handlers and the reply callback all use
     * them, so none of those can run before onCreate.
     */
    public ListView transactionList;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Opens a date picker set to the date already in the from field, or to today when the field is
     * empty, and writes the chosen date back in dd/MM/yyyy.
     */
    public void onFromDateClick(View v) {
        Calendar cal = Calendar.getInstance();
        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date fromDate = null;
            try {
                fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            }catch (ParseException e){
                e.printStackTrace();
            }

            cal.setTime(fromDate);
        }
        int year = cal.get(Calendar.YEAR);
        // Calendar months count from 0, which is the same base DatePickerDialog expects, so no
        // adjustment is needed here.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                //Formatting date
                Date date = null;
                try {
                    // The picker's month is 0-based, so 1 is added before the string is built. The
                    // string is then parsed and formatted again to get zero padding: day 5 with
                    // month index 2 builds "5/3/" plus the year, which is shown as "05/03/" plus
                    // the year.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                }catch (ParseException e){
                    e.printStackTrace();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String selectedDate = sdf.format(date);

                //Display the formatted date in txtFromDate
                fromDateInput.setText(selectedDate);
            }
        }, year, month, day);



        // The helper receives both the picker and the dialog and is left to show the dialog.
        com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(),datePickerDialog);
    }

    /**
     * Works the same way as onFromDateClick, but reads and writes the to field.
     */
    public void onToDateClick(View v) {
        Calendar cal = Calendar.getInstance();
        if (!FormUtils.textEquals(toDateInput, "")) {
            Date toDate = null;
            try {
                toDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            }catch (ParseException e){
                e.printStackTrace();
            }

            cal.setTime(toDate);
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                //Formatting date
                Date date = null;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e){
                    e.printStackTrace();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String selectedDate = sdf.format(date);

                //Display the formatted date in txtToDate
                toDateInput.setText(selectedDate);
            }
        }, year, month, day);

        com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(),datePickerDialog);
    }

    /**
     * Reads the date fields at the moment of the click, so any dates picked since the last load
     * are used.
     */
    public void onSearchClick(View v) {
        loadWalletSummary();
    }

    /**
     * Hides the list and shows the shimmer placeholder until navigateAfterLogin swaps them back.
     */
    public final void loadWalletSummary() {
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> user = new HashMap<>();

        // If a field is empty, or its text fails to parse, its date stays the empty string, and
        // that empty string is still encrypted and sent.
        String fromDate = "";
        String toDate = "";

        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date date = null;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                // Converts from the day-first display form to the year-first request form, so
                // 05/03 with year Y is sent as Y-03-05.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = sdf.format(date);
            }catch (ParseException e){
                e.printStackTrace();
            }

        }

        if (!FormUtils.textEquals(toDateInput, "")) {
            Date date = null;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                toDate = sdf.format(date);
            }catch (ParseException e){
                e.printStackTrace();
            }

        }

        user.put("from_date", AppUtils.encryptAes(fromDate));
        user.put("to_date", AppUtils.encryptAes(toDate));

        // The reply arrives in navigateAfterLogin because this activity is passed as the callback.
        new ApiRequestTask(this, AEPSWalletSummary.this, ApiUrls.walletSummaryUrl, user, this, Boolean.FALSE).sendRequest();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactionList = findViewById(R.id.lvWalletSummary);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Both fields start at today, so the first load below asks for the range from today to
        // today.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        loadWalletSummary();
        ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes Up navigation behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            transactionList.setVisibility(View.VISIBLE);
            // The list returned here collects the parsed rows and is later handed to the adapter.
            ArrayList<Wallet> walletList = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            try {
                JSONArray array = new JSONArray(result);
                for (int i=0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String transactionDate = object.getString("created_at");

                    // Starts at the current time, so a created_at value that fails to parse is
                    // shown as now and the loop keeps going.
                    Date date1 = new Date();
                    try {
                        date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
                    }catch (ParseException e){
                        e.printStackTrace();
                    }

                    // Uses 12-hour output with an AM/PM marker, so 14:05:09 becomes 02:05:09
                    // followed by the PM marker.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String mDate = sdf.format(date1);

                    BigDecimal creditAmount;
                    BigDecimal debitAmount;
                    BigDecimal balance;

                    // A missing or non-numeric amount falls back to zero instead of dropping the
                    // row.
                    try {
                        creditAmount = new BigDecimal(object.getString("credit_amount"));
                    }catch (Exception e){
                        creditAmount = BigDecimal.ZERO;
                    }

                    try {
                        debitAmount = new BigDecimal(object.getString("debit_amount"));
                    }catch (Exception e){
                        debitAmount = BigDecimal.ZERO;
                    }

                    try {
                        balance = new BigDecimal(object.getString("balance"));
                    }catch (Exception e){
                        balance = BigDecimal.ZERO;
                    }

                    // Unlike the amounts, a missing transaction_type throws JSONException, which
                    // ends the loop; rows added before it are still shown.
                    String type = object.getString("transaction_type");

                    // All three amounts are rounded half-up to two places, so 10.005 becomes 10.01
                    // and 7 becomes 7.00.
                    walletList.add(new Wallet(mDate, creditAmount.setScale(2, RoundingMode.HALF_UP), debitAmount.setScale(2, RoundingMode.HALF_UP), balance.setScale(2, RoundingMode.HALF_UP), "", type));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            WalletAdapter adapter = new WalletAdapter(this, walletList);
            transactionList.setAdapter(adapter);
            // The list shows the empty view whenever the adapter has no rows.
            transactionList.setEmptyView(emptyView);
        }
    }
}
