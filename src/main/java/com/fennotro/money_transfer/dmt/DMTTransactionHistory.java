/*
 * Lists money-transfer transactions fetched from the transaction-history endpoint, optionally
 * filtered by a from date, a to date and a transaction ID. loadTransactions runs once on create
 * and again on each search; it hides the list behind a shimmer placeholder, converts the entered
 * dd/MM/yyyy dates to yyyy-MM-dd, and sends the request through ApiRequestTask. The response comes
 * back in navigateAfterLogin, which turns each JSON element into a string map and hands the list
 * to the inner TransactionAdapter. Tapping a row opens DMTTransactionHistoryDetails with that
 * row's map. The date fields are set from date-picker dialogs opened by their click handlers.
 */
package com.fennotro.money_transfer.dmt;

import forms.FormUtils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import util.IntentUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTTransactionHistory extends AppCompatActivity implements LoginResultCallback {

    /**
     * The date fields hold text in dd/MM/yyyy, the pattern both the pickers write and
     * loadTransactions parses.
     */
    public EditText txtFromDate, txtToDate, txtTransactionID;
    public ListView lvTransactionList;
    public Button btnSearch;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtToDate = (EditText) findViewById(R.id.txtToDate);
        txtTransactionID = (EditText) findViewById(R.id.txtTransactionID);
        lvTransactionList = (ListView) findViewById(R.id.lvTransactionList);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // Runs before the user has touched any filter field, so the first request carries whatever
        // the fields start with.
        loadTransactions();

        ViewUtils.applyClickEffect(btnSearch, txtFromDate, txtToDate);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSearchClick(View view) {
        loadTransactions();
    }

    /**
     * The list stays hidden and the shimmer shown until navigateAfterLogin gets a non-error
     * response; on an error neither is switched back.
     */
    public final void loadTransactions() {
        lvTransactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();

        // Stays empty when the field is blank or its text doesn't parse as dd/MM/yyyy, so an empty
        // string is then passed on as from_date.
        String from_date = "";
        if (!FormUtils.textEquals(txtFromDate, "")) {
            try {
                // Reorders day-first text into year-month-day order for the request. The default
                // lenient parsing rolls out-of-range parts over instead of failing, so 31/02 turns
                // into a date in March.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Same conversion and empty fallback as from_date, applied to the to-date field.
        String to_date = "";
        if (!FormUtils.textEquals(txtToDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        IntentUtils.putEntries(from_date, params, "from_date", to_date, "to_date");
        // The ID is trimmed and passed through encryptAes even when the field is blank.
        params.put("transaction_id", AppUtils.encryptAes(txtTransactionID.getText().toString().trim()));

        ApiRequestTask apiRequestTask = new ApiRequestTask(DMTTransactionHistory.this, DMTTransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, params, DMTTransactionHistory.this, false);
        apiRequestTask.sendRequest();
    }

    /**
     * Opens a picker at the date already in the field, or at today when the field is empty; if the
     * text doesn't parse, the date from handleParseError is used instead.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textEquals(txtFromDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(DMTTransactionHistory.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                Date date;
                try {
                    // DatePicker reports a zero-based month, hence i1 + 1: picking March gives i1
                    // = 2, which is written as 3 before the text is parsed back into a Date.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(i2 + "/" + (i1 + 1) + "/" + i);
                } catch (ParseException e) {
                    date = com.fennotro.ViewUtils.handleParseError(e);
                }
                // formatDate gets the same dd/MM/yyyy pattern that loadTransactions and the click
                // handlers parse, keeping the field readable by them.
                String dateString = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", date);
                txtFromDate.setText(dateString);
            }
        }, year, month, day);
        com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirror of onFromDateClick, reading and writing txtToDate instead.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textEquals(txtToDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(DMTTransactionHistory.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(i2 + "/" + (i1 + 1) + "/" + i);
                } catch (ParseException e) {
                    date = com.fennotro.ViewUtils.handleParseError(e);
                }
                String dateString = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", date);
                txtToDate.setText(dateString);
            }
        }, year, month, day);
        com.fennotro.ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            lvTransactionList.setVisibility(View.VISIBLE);

            // The shimmer is handed to hideShimmer with View.GONE, and the list it returns is the
            // one this loop fills.
            ArrayList<HashMap<String, String>> list = FormUtils.hideShimmer(shimmerLayout, View.GONE);

            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String sender = jsonObject.getString("sender");
                    String account_number = jsonObject.getString("account_number");
                    String amount = jsonObject.getString("amount");
                    String gst = jsonObject.getString("gst");
                    String status = jsonObject.getString("status");
                    String ref_no = jsonObject.getString("ref_no");
                    String txn_id = jsonObject.getString("txn_id");
                    String description = jsonObject.getString("description");
                    String banking_name = jsonObject.getString("banking_name");
                    String created_at = jsonObject.getString("created_at");
                    String operator_name = jsonObject.getString("operator_name");
                    String ccf = jsonObject.getString("customer_fee");
                    String bank_name = jsonObject.getString("bank_name");

                    // Keys are renamed for the row map: customer_fee is stored as ccf, bank_name
                    // as name, and tds is set to an empty string because no such field is read
                    // from the response.
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("sender", sender);
                    data.put("account_number", account_number);
                    data.put("amount", amount);
                    data.put("ccf", ccf);
                    data.put("gst", gst);
                    data.put("tds", "");
                    data.put("status", status);
                    data.put("ref_no", ref_no);
                    data.put("txn_id", txn_id);
                    data.put("description", description);
                    data.put("banking_name", banking_name);
                    data.put("created_at", created_at);
                    data.put("name", bank_name);
                    data.put("operator_name", operator_name);
                    list.add(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Built even after a parse failure, so a bad response gives an empty or partial list.
            // setEmptyView makes emptyView appear whenever the adapter holds no rows.
            TransactionAdapter adapter = new TransactionAdapter(DMTTransactionHistory.this, list);
            lvTransactionList.setAdapter(adapter);
            lvTransactionList.setEmptyView(emptyView);
        }
    }

    /**
     * Renders each transaction map as a list row and starts the detail screen for the row that is
     * tapped. data refers to the same list passed to the superclass, so positions from getView
     * index it directly.
     */
    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<HashMap<String, String>> data;

        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.dmt_transaction_view, list);
            this.context = context;
            this.layoutResourceId = R.layout.dmt_transaction_view;
            this.data = list;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            View listItem = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvAmount = (TextView) listItem.findViewById(R.id.tvAmount);
            TextView tvStatus = (TextView) listItem.findViewById(R.id.tvStatus);
            TextView tvSender = (TextView) listItem.findViewById(R.id.tvSender);
            TextView tvReceiver = (TextView) listItem.findViewById(R.id.tvReceiver);
            TextView tvTransactionID = (TextView) listItem.findViewById(R.id.tvTransactionID);
            TextView tvDate = (TextView) listItem.findViewById(R.id.tvDate);
            TextView tvOperator = (TextView) listItem.findViewById(R.id.tvOperator);

            final HashMap<String, String> hashMap = data.get(i);
            String amount = hashMap.get("amount");
            String status = hashMap.get("status");
            String sender = hashMap.get("sender");
            String banking_name = hashMap.get("banking_name");
            String txn_id = hashMap.get("txn_id");
            String created_at = hashMap.get("created_at");
            String operator_name = hashMap.get("operator_name");

            tvAmount.setText(amount);
            tvOperator.setText(operator_name);
            // The status string is matched against the StatusCodes constants to pick the label and
            // its colour. A status that matches none of them leaves tvStatus as the layout sets
            // it.
            if (status.equals(StatusCodes.CODE_ONE.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(StatusCodes.CODE_TWO.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(StatusCodes.CODE_THREE.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(StatusCodes.CODE_FOUR.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(StatusCodes.CODE_FIVE.toString())) {
                tvStatus.setTextColor(DMTTransactionHistory.this.getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }
            tvSender.setText(sender);
            tvReceiver.setText(banking_name);
            tvTransactionID.setText("Tx. ID " + txn_id);

            // Keeps the current time when created_at isn't in yyyy-MM-dd HH:mm:ss form, so such a
            // row shows the time it was drawn instead of failing.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Shows the date day-first with a 12-hour clock, so 14:05:09 is displayed as 02:05:09
            // followed by the locale's PM marker.
            tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));

            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(context, DMTTransactionHistoryDetails.class);
                    // The whole map goes as a Serializable extra under "Transaction", including
                    // the keys this row doesn't display, for the details screen to read.
                    intent.putExtra("Transaction", hashMap);
                    DMTTransactionHistory.this.startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(listItem);

            return listItem;
        }
    }
}
