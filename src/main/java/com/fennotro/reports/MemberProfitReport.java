/*
 * Shows one member's transactions for a date range, along with totals for the amounts and the
 * credits. onCreate puts today in both date fields. If the launching Intent carries a Member under
 * "Details", onCreate takes its id and title and requests the report at once. onSearchClick
 * requests the report again with whatever dates are in the fields. fetchReport turns each
 * dd/MM/yyyy field into yyyy-MM-dd, encrypts the id and the dates, and sends them with
 * ApiRequestTask. navigateAfterLogin turns the JSON array reply into MyEarning.EarningItem rows,
 * adds up the recharge and credit amounts, and shows the rows and the totals.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Member;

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

import forms.FormUtils;

public class MemberProfitReport extends AppCompatActivity implements LoginResultCallback {

    public EditText fromDateInput, toDateInput;
    public ListView reportList;
    public TextView rechargeAmountView, commissionView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Set only in onCreate from the Intent extra; without it, every search sends the encrypted
     * empty id.
     */
    public String memberId = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profit_report);

        fromDateInput = (EditText)findViewById(R.id.txtFromDate);
        toDateInput = (EditText)findViewById(R.id.txtToDate);
        Button btnSearch = (Button)findViewById(R.id.btnSearch);
        reportList = (ListView)findViewById(R.id.lvReport);
        rechargeAmountView = (TextView)findViewById(R.id.tvRechargeAmount);
        commissionView = (TextView)findViewById(R.id.tvCommission);
        emptyView = (RelativeLayout)findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout)findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_profit_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Date cd = new Date();
        // Both fields start at the current date, so the first request covers today only.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(cd));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(cd));

        Intent intent = getIntent();
        // Without the extra, no request is sent and the shimmer is never turned on.
        if (intent.hasExtra("Details")) {
            Member item = (Member) intent.getSerializableExtra("Details");
            // The title becomes "first last (display id)" and replaces the string resource set
            // above.
            getSupportActionBar().setTitle(item.getFirstName() + " " + item.getLastName() + " (" + item.getDisplayID() + ")");
            memberId = item.getID();

            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            // Passes false because the shimmer placeholder is already showing.
            fetchReport(false);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens a date picker at the date in the from field, or at today when the field is empty. If
     * the text fails to parse, ViewUtils.handleParseError supplies the date.
     */
    public void onFromDateClick(View view) {
        Calendar cal = Calendar.getInstance();
        if (!FormUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }
            cal.setTime(date);
        }
        // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog expects, so
        // it is passed unchanged.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // The picker gives zero-based months, hence the +1: day 7 of month index 2
                    // builds "7/3/year", which dd/MM/yyyy accepts with one-digit fields.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = ViewUtils.handleParseError(e);
                }
                String formattedDate = ViewUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(formattedDate);
            }
        }, year, month, day);
        ViewUtils.showMaxDatePicker(picker.getDatePicker(), picker);
    }

    /**
     * Same as onFromDateClick, but reads and writes the to field.
     */
    public void onToDateClick(View view) {
        Calendar cal = Calendar.getInstance();
        if (!FormUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = ViewUtils.handleParseError(e);
            }
            cal.setTime(date);
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = ViewUtils.handleParseError(e);
                }
                String formattedDate = ViewUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(formattedDate);
            }
        }, year, month, day);
        ViewUtils.showMaxDatePicker(picker.getDatePicker(), picker);
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // On an error reply none of the views change.
        if(!isError) {
            reportList.setVisibility(View.VISIBLE);
            // hides the shimmer and starts an empty item list
            ArrayList<MyEarning.EarningItem> items = FormUtils.hideShimmer(shimmerLayout, View.GONE);
            // Both totals start at zero and add up every row parsed before any failure.
            BigDecimal totalAmount = BigDecimal.ZERO, totalCommission = BigDecimal.ZERO;
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    // Every key read below must be present: a missing one makes getString throw,
                    // which ends the loop, and the rows and totals gathered so far are still
                    // shown.
                    String mobileNo, package_amount, operatorID, status, commission, operatorName, serviceType, date, customer_name, operator_icon, debit_amount, wallet_balance, transaction_type, remark;
                    JSONObject obj = array.getJSONObject(i);
                    mobileNo = obj.getString("number");
                    package_amount = obj.getString("recharge_amount");
                    operatorID = obj.getString("operator_id");
                    operatorName = obj.getString("operator_name");
                    serviceType = obj.getString("service");
                    commission = obj.getString("credit_amount");
                    debit_amount = obj.getString("debit_amount");
                    wallet_balance = obj.getString("wallet_balance");
                    transaction_type = obj.getString("transaction_type");
                    // The txn_id value is what the row receives in its status position.
                    status = obj.getString("txn_id");
                    remark = obj.getString("remark");
                    date = obj.getString("recharge_date");
                    customer_name = obj.getString("name");
                    operator_icon = obj.getString("icon");

                    // An amount that is not a number counts as zero, so "abc" adds nothing to the
                    // total.
                    BigDecimal rechargeAmountAsDecimal = BigDecimal.ZERO;
                    try {
                        rechargeAmountAsDecimal = new BigDecimal(package_amount);
                    } catch (Exception ignored) {

                    }

                    BigDecimal commissionAmountAsDecimal = BigDecimal.ZERO;
                    try {
                        commissionAmountAsDecimal = new BigDecimal(commission);
                    } catch (Exception ignored) {

                    }

                    // If recharge_date does not match yyyy-MM-dd HH:mm:ss, the row shows the
                    // current time instead.
                    Date date1 = new Date();
                    try {
                        date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Twelve-hour output with a marker: a time of 14:05:09 shows as 02:05:09 with
                    // the afternoon marker.
                    String date_time = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date1);

                    // The amount loses trailing zeros, so "150.00" becomes "150". The credit is
                    // rounded HALF_UP to two places, so "1.255" becomes "1.26" and "2" becomes
                    // "2.00".
                    items.add(new MyEarning.EarningItem(mobileNo, rechargeAmountAsDecimal.stripTrailingZeros().toPlainString(), operatorID, status, commissionAmountAsDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString(), operatorName, serviceType, date_time, customer_name, operator_icon));

                    // Totals add the unrounded values: two credits of 0.004 each show as 0.00 per
                    // row, but their total 0.008 shows as 0.01.
                    totalCommission = totalCommission.add(commissionAmountAsDecimal);
                    totalAmount = totalAmount.add(rechargeAmountAsDecimal);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The totals use the same formats as the rows, with the same prefix before each.
            commissionView.setText("\u20b9 " + totalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
            rechargeAmountView.setText("\u20b9 " + totalAmount.stripTrailingZeros().toPlainString());

            // Each reply replaces the adapter, and emptyView takes the list's place when there are
            // no rows.
            MyEarning.EarningAdapter adapter = new MyEarning.EarningAdapter(this, items);
            reportList.setAdapter(adapter);
            reportList.setEmptyView(emptyView);
            reportList.setOnItemClickListener(new EarningItemClickListener(this));
        }
    }

    /**
     * showProgress is passed straight to ApiRequestTask: false from onCreate and true from
     * onSearchClick.
     */
    public final void fetchReport(Boolean showProgress) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encryptAes(memberId));
        // An empty or unparseable from field leaves fromDate as the empty string.
        String fromDate = "";
        if (!FormUtils.textEquals(fromDateInput, "")) {
            try {
                final Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                // Rewrites the field for the request, so day 31 of month 12 becomes year-12-31.
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!FormUtils.textEquals(toDateInput, "")) {
            try {
                final Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both dates are always sent, even when empty, and each passes through encryptAes like the
        // id.
        data.put("from_date", AppUtils.encryptAes(fromDate));
        data.put("to_date", AppUtils.encryptAes(toDate));

        final ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.memberProfitReport, data, this, showProgress);
        task.sendRequest();
    }

    /**
     * Passes true, unlike the automatic request in onCreate, because the shimmer is not shown
     * again here.
     */
    public void onSearchClick(View view) {
        fetchReport(true);
    }
}
