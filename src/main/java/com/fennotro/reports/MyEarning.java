/*
 * Shows an earnings report for the current session. onCreate hides the list behind a shimmer
 * placeholder and posts the encrypted session token to the earnings endpoint. onSearchClick posts
 * again with an encrypted number filter and a from/to date range. Both requests pass this activity
 * as the LoginResultCallback, so navigateAfterLogin receives the response. It parses a JSON array
 * into EarningItem rows, sums commission and recharge amount for the header totals, and binds the
 * rows through EarningAdapter. The two date handlers seed a DatePickerDialog from the field's
 * dd/MM/yyyy text, or from today, and write the chosen day back in that format.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import forms.FormUtils;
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

public class MyEarning extends AppCompatActivity implements LoginResultCallback {

    public ListView listView;
    public EditText fromDateInput, toDateInput, numberInput;
    public Button searchButton;
    public TextView totalCommissionView, totalAmountView;
    public RelativeLayout emptyView;
    /**
     * Placeholder shown while the first load is in flight; onCreate swaps it in for the list, and
     * navigateAfterLogin hands it to FormUtils.hideShimmer.
     */
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Builds the list and totals from the earnings response. When isError is true nothing here
     * runs, so the list, totals and placeholder keep whatever state they had.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            ArrayList<EarningItem> earnings = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            // Totals are summed as BigDecimal, so decimal strings such as 10.50 and 0.25 add to
            // exactly 10.75 with no binary rounding drift.
            BigDecimal totalCommission = BigDecimal.ZERO;
            BigDecimal totalAmount = BigDecimal.ZERO;
            // A JSONException, from a malformed array or from any row missing a key read below,
            // stops the loop at that row. Rows added before it are still shown and counted in the
            // totals.
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Every key must be present in each object, because getString throws
                    // JSONException for a missing one.
                    String number = jsonObject.getString("number");
                    String recharge_amount = jsonObject.getString("recharge_amount");
                    String operator_id = jsonObject.getString("operator_id");
                    String operator_name = jsonObject.getString("operator_name");
                    String service_type = jsonObject.getString("service");
                    String commission = jsonObject.getString("credit_amount");
                    String debit_amount = jsonObject.getString("debit_amount");
                    String walletBalance = jsonObject.getString("wallet_balance");
                    String transactionType = jsonObject.getString("transaction_type");
                    String transactionId = jsonObject.getString("txn_id");
                    String remark = jsonObject.getString("remark");
                    String dateTime = jsonObject.getString("recharge_date");
                    String customerName = jsonObject.getString("name");
                    String icon = jsonObject.getString("icon");

                    // An amount string that isn't a valid decimal, such as an empty value, counts
                    // as zero in both the row and the totals instead of dropping the row.
                    BigDecimal recharge_amt;
                    try {
                        recharge_amt = new BigDecimal(recharge_amount);
                    } catch (Exception e) {
                        recharge_amt = BigDecimal.ZERO;
                    }
                    BigDecimal commission_amt;
                    try {
                        commission_amt = new BigDecimal(commission);
                    } catch (Exception e) {
                        commission_amt = BigDecimal.ZERO;
                    }
                    // Starts at the current time, so an unparseable recharge_date leaves the row
                    // showing now instead of failing.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }
                    // Reorders the server's year-month-day 24-hour text into day/month/year with a
                    // 12-hour clock and marker, e.g. a time of 14:07:09 becomes 02:07:09 PM.
                    SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String newDateString = spf.format(date);
                    // The recharge amount drops trailing zeros (100.00 shows as 100, 99.50 as
                    // 99.5). Commission is fixed to two places with half-up rounding (1.005 shows
                    // as 1.01, 2 as 2.00).
                    earnings.add(new EarningItem(number, recharge_amt.stripTrailingZeros().toPlainString(), operator_id, transactionId, commission_amt.setScale(2, RoundingMode.HALF_UP).toPlainString(), operator_name, service_type, newDateString, customerName, icon));
                    // Totals add the unrounded values, so they can differ from the sum of the
                    // rounded row figures. Two rows of 0.005 each show 0.01, but the total 0.010
                    // shows as 0.01, not 0.02.
                    totalCommission = totalCommission.add(commission_amt);
                    totalAmount = totalAmount.add(recharge_amt);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The commission total is rounded to two places only at display time. The amount total
            // drops trailing zeros, e.g. 150.50 + 49.50 = 200.00 shows as 200.
            totalCommissionView.setText(getResources().getString(R.string.commission) + ": \u20B9 " + totalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
            totalAmountView.setText(getResources().getString(R.string.amount) + ": \u20B9 " + totalAmount.stripTrailingZeros().toPlainString());
            EarningAdapter adapter = new EarningAdapter(this, earnings);
            listView.setAdapter(adapter);
            // When no rows were parsed, the list displays emptyView in its place.
            listView.setEmptyView(emptyView);

            listView.setOnItemClickListener(new EarningItemClickListener(this));
        }
    }

    /**
     * Binds the views and immediately requests the unfiltered list. This first request carries
     * only the encrypted token; searches also send number and dates.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning);

        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvEarning);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        numberInput = findViewById(R.id.txtNumber);
        searchButton = findViewById(R.id.btnSearch);
        totalCommissionView = findViewById(R.id.tvTotalCommission);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Keeps the soft keyboard hidden on entry even though the screen opens with text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encryptAes(AppUtils.sessionToken));
        // The list stays hidden behind the shimmer until a successful response makes it visible in
        // navigateAfterLogin.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        new ApiRequestTask(this, this, ApiUrls.MY_EARNING, data, this, false).sendRequest();

        ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);
    }

    /**
     * Every request carries id, number, from_date and to_date. A blank field is sent as the
     * encryption of an empty string rather than being left out.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encryptAes(AppUtils.sessionToken));
        data.put("number", FormUtils.textEquals(numberInput, "") ? AppUtils.encryptAes("") : AppUtils.encryptAes(numberInput.getText().toString().trim()));
        String from_date = "";
        // Day/month/year text from the field is reordered to year-month-day for the request. If
        // parsing fails, from_date stays empty and is sent as if the field were blank.
        if (!FormUtils.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String to_date = "";
        // Same conversion and blank fallback as the from date, applied to toDateInput.
        if (!FormUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        data.put("from_date", AppUtils.encryptAes(from_date));
        data.put("to_date", AppUtils.encryptAes(to_date));
        new ApiRequestTask(MyEarning.this, MyEarning.this, ApiUrls.MY_EARNING, data, MyEarning.this, true).sendRequest();
    }

    /**
     * Opens the picker at the date already in the field, or at today when the field is empty. If
     * the text fails to parse, the picker uses whatever date handleParseError returns.
     */
    public void onFromDateClick(View view) {
        final Calendar currentDate = Calendar.getInstance();
        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            currentDate.setTime(date);
        }
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            // DatePicker months are zero-based, so selectedMonth 2 becomes 3 in the built string.
            // The string is parsed and reformatted with the same dd/MM/yyyy pattern that
            // onSearchClick parses.
            public void onDateSet(DatePicker detepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = com.fennotro.ViewUtils.handleParseError(e);
                }
                String dateInString = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(dateInString);
            }
        }, year, month, day);
        com.fennotro.ViewUtils.showMaxDatePicker(mDatePicker.getDatePicker(), mDatePicker);
    }

    /**
     * Same flow as onFromDateClick, but it reads from and writes to toDateInput.
     */
    public void onToDateClick(View view) {
        final Calendar currentDate = Calendar.getInstance();
        if (!FormUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = com.fennotro.ViewUtils.handleParseError(e);
            }
            currentDate.setTime(date);
        }
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker detepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = com.fennotro.ViewUtils.handleParseError(e);
                }
                String dateInString = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(dateInString);
            }
        }, year, month, day);
        com.fennotro.ViewUtils.showMaxDatePicker(mDatePicker.getDatePicker(), mDatePicker);
    }

    /**
     * The up arrow behaves like the Back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds one display row. The amounts and dateTime are already formatted strings, so the
     * adapter prints them as they are; operatorImage holds the response's icon value.
     */
    public static final class EarningItem {
        public final String number, rechargeAmount, operatorId, transactionId, commission, operatorName, serviceType, dateTime, customerName, operatorImage;

        public EarningItem(String number, String rechargeAmount, String operatorId, String transactionId, String commission, String operatorName, String serviceType, String dateTime, String customerName, String operatorImage) {
            this.number = number;
            this.rechargeAmount = rechargeAmount;
            this.operatorId = operatorId;
            this.transactionId = transactionId;
            this.commission = commission;
            this.operatorName = operatorName;
            this.serviceType = serviceType;
            this.dateTime = dateTime;
            this.customerName = customerName;
            this.operatorImage = operatorImage;
        }
    }

    /**
     * Keeps its own reference to the list given to ArrayAdapter, and getView reads rows from it by
     * position.
     */
    public static final class EarningAdapter extends ArrayAdapter<EarningItem> {
        public final Context context;
        public final int layoutResId;
        public final ArrayList<EarningItem> items;

        public EarningAdapter(Context context, ArrayList<EarningItem> objects) {
            super(context, R.layout.list_item_earning, objects);
            this.context = context;
            layoutResId = R.layout.list_item_earning;
            items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            ImageView operatorImage = view.findViewById(R.id.ivOperator);
            TextView numberView = view.findViewById(R.id.tvNumber);
            TextView operatorView = view.findViewById(R.id.tvOperator);
            TextView commissionView = view.findViewById(R.id.tvCommission);
            TextView amountView = view.findViewById(R.id.tvAmount);
            TextView txView = view.findViewById(R.id.tvTransactionID);
            TextView dateTimeView = view.findViewById(R.id.tvDateTime);
            TextView commissionLabelView = view.findViewById(R.id.tvCommissionLabel);
            TextView customerNameView = view.findViewById(R.id.tvCustomerName);

            // The commission label is set on each row from the string resource with a trailing
            // colon.
            commissionLabelView.setText(context.getResources().getString(R.string.commission) + ": ");
            EarningItem item = items.get(position);
            // Loads the operator icon from item.operatorImage into the row's image view.
            AppUtils.loadBannerImage(context, operatorImage, item.operatorImage);
            numberView.setText(item.number);
            operatorView.setText(item.operatorName);
            amountView.setText("\u20B9 " + item.rechargeAmount);
            txView.setText("Tx. ID. " + item.transactionId);
            dateTimeView.setText(item.dateTime);
            commissionView.setText("\u20B9 " + item.commission);
            // The operator name text shows only when the icon value is empty, standing in for the
            // image; when an icon is given, the name is hidden.
            operatorView.setVisibility(item.operatorImage.equals("") ? View.VISIBLE : View.GONE);
            customerNameView.setText(item.customerName);
            return view;
        }
    }
}
