/*
 * Shows recharge transaction history. onCreate requests either one recharge, when the intent
 * carries recharge_id, or the session's full history, and shows a shimmer placeholder while it
 * waits. The search button requests history filtered by the entered number. Every response lands
 * in navigateAfterLogin, which parses the JSON array into Transaction rows, normalizing amounts
 * and dates, and binds them with an empty-state view.
 */
package com.fennotro.wallet;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Transaction;
import com.fennotro.data.TransactionAdapter;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import util.IntentUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistory extends AppCompatActivity implements LoginResultCallback {

    public Button searchButton;
    public EditText numberInput;
    public ListView transactionList;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        numberInput = findViewById(R.id.txtNumber);
        searchButton = findViewById(R.id.btnSearch);
        transactionList = findViewById(R.id.lvTransactionList);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if(intent.hasExtra("recharge_id")) {

            String recharge_id = intent.getStringExtra("recharge_id");

            HashMap<String, String> postData = new HashMap<>();
            IntentUtils.putEntries(AppUtils.sessionToken, postData, "id", recharge_id, "recharge_id");

            // The list is hidden and the shimmer shown until navigateAfterLogin swaps them back.
            transactionList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            new ApiRequestTask(this, TransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, postData, this, false).sendRequest();

        } else {

            HashMap<String, String> postData = new HashMap<>();
            // The session token is sent AES-encrypted under the key "id".
            postData.put("id", AppUtils.encryptAes(AppUtils.sessionToken));

            transactionList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            new ApiRequestTask(this, TransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, postData, this, false).sendRequest();
        }

        ViewUtils.applyClickEffect(searchButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSearchClick(View view) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("id", AppUtils.encryptAes(AppUtils.sessionToken));
        // The trimmed number is encrypted the same way as the token.
        postData.put("number", AppUtils.encryptAes(numberInput.getText().toString().trim()));

        // Search does not show the shimmer. Its result replaces the list's adapter with the
        // matching rows.
        new ApiRequestTask(this, TransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, postData, this, true).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String jsonResponse, boolean isError) {
        // On error the list stays hidden and the shimmer stays visible.
        if(!isError) {
            transactionList.setVisibility(View.VISIBLE);
            // The transactions list starts as whatever hideShimmer returns, and each parsed row is
            // appended to it.
            ArrayList<Transaction> transactions = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(jsonResponse);
                for(int i = 0; i<jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String operator_id = jsonObject.getString("operator_id");
                    String operator_name = jsonObject.getString("operator_name");
                    String number = jsonObject.getString("number");
                    String status = jsonObject.getString("status");
                    String recharge_amount = jsonObject.getString("recharge_amount");
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(recharge_amount);
                    } catch (Exception ignored) { amount = BigDecimal.ZERO; }
                    String txn_id = jsonObject.getString("txn_id");
                    String recharge_date = jsonObject.getString("recharge_date");

                    // Parsing uses the device's default time zone and locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();

                    try {
                        // If parsing fails, date keeps the current time, so the row shows when it
                        // was loaded instead of the recharge time.
                        date = sdf.parse(recharge_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Converts the server's 24-hour timestamp into day/month/year with a 12-hour
                    // clock and an AM/PM marker.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    recharge_date = outputFormat.format(date);

                    String operator_ref = jsonObject.getString("operator_reference");
                    String circle_id = jsonObject.getString("circle_id");
                    String circle_name = jsonObject.getString("circle_name");
                    String service = jsonObject.getString("service");
                    String api_message = jsonObject.getString("api_message");
                    String icon = jsonObject.getString("icon");
                    String customer_name = "";
                    // customer_name is the only optional field; a missing one becomes an empty
                    // string instead of ending the loop.
                    if(jsonObject.has("customer_name"))
                        customer_name = jsonObject.getString("customer_name");

                    // stripTrailingZeros plus toPlainString drops padding without scientific
                    // notation, so "150.00" becomes "150", "1.50" becomes "1.5" and "0.00" becomes
                    // "0".
                    Transaction transaction = new Transaction(operator_id, operator_name, number, status, amount.stripTrailingZeros().toPlainString(), txn_id, recharge_date, operator_ref, circle_id, circle_name, service, api_message, icon, customer_name);
                    transactions.add(transaction);
                }
            } catch (JSONException e) {
                // A missing required key ends the loop here, and only the rows parsed before it
                // are shown.
                e.printStackTrace();
            }
            TransactionAdapter transactionAdapter = new TransactionAdapter(TransactionHistory.this, transactions, false);
            transactionList.setAdapter(transactionAdapter);
            // emptyView shows whenever the adapter has no rows, including after a search with no
            // matches.
            transactionList.setEmptyView(emptyView);
        }
    }

}
