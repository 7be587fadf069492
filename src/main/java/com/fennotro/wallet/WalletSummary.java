/*
 * Shows the wallet balance and a list of wallet ledger entries, with an optional date range.
 * onCreate starts two requests. A WALLET_SUMMARY request returns a JSON array that
 * navigateAfterLogin turns into list rows, and an ApiResponseHandler request returns a string that
 * onResult shows as the balance. The date fields are filled from date pickers in dd/MM/yyyy form.
 * onSearchClick converts them to yyyy-MM-dd, encrypts them with AppUtils.encryptAes and repeats
 * the summary request, and each response builds a new adapter.
 */
package com.fennotro.wallet;

import forms.FormUtils;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiResponseHandler;
import app.wallet.listeners.WalletSummaryItemClickListener;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StringCallback;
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

/**
 * Implements two callbacks: LoginResultCallback carries the ledger response and StringCallback
 * carries the balance text.
 */
public class WalletSummary extends AppCompatActivity implements LoginResultCallback, StringCallback {

    public TextView balanceView;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public ListView transactionsList;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceView = findViewById(R.id.tvWalletBalance);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        transactionsList = findViewById(R.id.lvWalletSummary);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // The first load sends no dates, and the shimmer stays visible until navigateAfterLogin hides it.
        HashMap<String, String> map = new HashMap<>();
        // The list stays hidden behind the shimmer until a successful response arrives; after an
        // error response both stay as set here.
        transactionsList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        new ApiRequestTask(WalletSummary.this, WalletSummary.this, ApiUrls.WALLET_SUMMARY, map, WalletSummary.this, false).sendRequest();

        ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);

        // Its result is delivered to onResult
        new ApiResponseHandler(this, this, this, false, 5).request();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The picker opens on the date already in the field when there is one, and on today's date
     * when the field is empty.
     */
    public void onFromDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            c.setTime(date);
        }
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so no
        // adjustment is needed here.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year, monthOfYear, dayOfMonth) -> {

            Date date;
            try {
                // The picker's zero-based month is incremented before parsing. For example, day 5,
                // month index 0 and year Y give "5/1/Y", which formatDate then writes back as
                // "05/01/Y".
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            String date1 = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", date);
            fromDateInput.setText(date1);
        }, mYear, mMonth, mDay);
        com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same steps as onFromDateClick, but for the to-date field.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year, monthOfYear, dayOfMonth) -> {

            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            String date1 = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", date);
            toDateInput.setText(date1);
        }, mYear, mMonth, mDay);
        com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final void onResult(String string) {
        // The callback string is shown as the balance exactly as received.
        balanceView.setText(string);
    }

    public void onSearchClick(View view) {
        // A blank field, or one that fails to parse, leaves its value as "". Both keys are still
        // sent, so the request always carries from_date and to_date.
        String from = "", to = "";

        if (!FormUtils.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                // Reformats for the request; for example "05/01/Y" becomes "Y-01-05".
                from = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!FormUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                to = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("from_date", AppUtils.encryptAes(from));
        map.put("to_date", AppUtils.encryptAes(to));
        new ApiRequestTask(WalletSummary.this, WalletSummary.this, ApiUrls.WALLET_SUMMARY, map, WalletSummary.this, true).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // An error response changes nothing on screen, so the shimmer remains and the list stays
        // hidden.
        if (!isError) {
            transactionsList.setVisibility(View.VISIBLE);
            // FormUtils.hideShimmer returns the list that collects the parsed rows, and a new
            // adapter is built from it on each response.
            ArrayList<Wallet> walletSummaryItems = FormUtils.hideShimmer(shimmerLayout, View.GONE);

            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String date1 = jsonObject.getString("created_at");

                    // The date defaults to now, so an unparseable created_at shows the current
                    // time instead of dropping the row.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Converts 24-hour time to 12-hour time with an AM/PM marker; for example
                    // "13:05:00" becomes "01:05:00" with the PM marker.
                    date1 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // A missing key, a JSON null (returned as the text "null") or non-numeric text
                    // throws; the catch turns each case into zero, so the row is kept.
                    BigDecimal credit;
                    try {
                        credit = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception e) {
                        credit = BigDecimal.ZERO;
                    }

                    BigDecimal debit;
                    try {
                        debit = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception e) {
                        debit = BigDecimal.ZERO;
                    }

                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(jsonObject.getString("wallet_balance"));
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }

                    // remark and transaction_type are required. A missing key throws
                    // JSONException, which ends the loop early, but rows added before it are still
                    // shown.
                    String remark = jsonObject.getString("remark");
                    String transactionType = jsonObject.getString("transaction_type");
                    String number = null;
                    // number stays null when the key is absent or holds JSON null, since getString
                    // returns the text "null" for a JSON null.
                    if (jsonObject.has("number") && !jsonObject.getString("number").equals("null")) {
                        number = jsonObject.getString("number");
                    }

                    // Each amount is rounded to two decimals with HALF_UP; for example 10.005
                    // becomes 10.01 and 7 becomes 7.00.
                    walletSummaryItems.add(new Wallet(date1, credit.setScale(2, RoundingMode.HALF_UP), debit.setScale(2, RoundingMode.HALF_UP), balance.setScale(2, RoundingMode.HALF_UP), remark, transactionType, number));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WalletAdapter adapter = new WalletAdapter(WalletSummary.this, walletSummaryItems);
            transactionsList.setAdapter(adapter);
            transactionsList.setOnItemClickListener(new WalletSummaryItemClickListener(WalletSummary.this));
            // The empty view appears whenever the adapter has no rows, for example after an empty
            // array or a failure on the first row.
            transactionsList.setEmptyView(emptyView);
        }
    }

}
