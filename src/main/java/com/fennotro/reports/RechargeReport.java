/*
 * Shows recharge summary figures: commission earned and, for today, yesterday, this month and last
 * month, a recharge amount and a total. onCreate binds nine text views and starts one
 * ApiResponseHandler request, passing this activity in its callback positions. onFormData copies
 * nine strings unchanged into those views.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.data.FormDataCallback;

import app.network.ApiResponseHandler;

import in.srplus.R;

/**
 * Implements FormDataCallback, and this activity is the object handed to the request in onCreate.
 */
public class RechargeReport extends AppCompatActivity implements FormDataCallback {

    public TextView commissionView, todayAmountView, todayTotalView, yesterdayAmountView,
            yesterdayTotalView, monthAmountView, monthTotalView, lastMonthAmountView, lastMonthTotalView;

    /**
     * The parameter order must match the view order, because each argument goes to exactly one
     * view with no parsing or formatting. A null argument leaves that view empty.
     */
    @Override
    public final void onFormData(String commission, String todayAmount, String todayTotal, String yesterdayAmount,
                            String yesterdayTotal, String monthAmount, String monthTotal,
                            String lastMonthAmount, String lastMonthTotal) {
        commissionView.setText(commission);
        todayAmountView.setText(todayAmount);
        todayTotalView.setText(todayTotal);
        yesterdayAmountView.setText(yesterdayAmount);
        yesterdayTotalView.setText(yesterdayTotal);
        monthAmountView.setText(monthAmount);
        monthTotalView.setText(monthTotal);
        lastMonthAmountView.setText(lastMonthAmount);
        lastMonthTotalView.setText(lastMonthTotal);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_report);

        getSupportActionBar().setTitle(R.string.recharge_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        commissionView = findViewById(R.id.tvCommissionEarned);
        todayAmountView = findViewById(R.id.tvTodaysRechargeAmount);
        todayTotalView = findViewById(R.id.tvTodaysTotalRecharge);
        yesterdayAmountView = findViewById(R.id.tvYesterdaysRechargeAmount);
        yesterdayTotalView = findViewById(R.id.tvYesterdaysTotalRecharge);
        monthAmountView = findViewById(R.id.tvThisMonthRechargeAmount);
        monthTotalView = findViewById(R.id.tvThisMonthTotalRecharge);
        lastMonthAmountView = findViewById(R.id.tvLastMonthRechargeAmount);
        lastMonthTotalView = findViewById(R.id.tvLastMonthTotalRecharge);
        CardView commissionLayout = findViewById(R.id.cvCommission);
        TextView labelView = findViewById(R.id.tvCommissionEarnedLabel);
        // The commission label text is set from the commission_earned string resource.
        labelView.setText(R.string.commission_earned);

        // The handler is given this activity three times, with the flag true, unlike the false
        // passed on the QR collection report screen.
        new ApiResponseHandler(this, this, this, true, 10).request();
    }

    /**
     * Up navigation behaves like Back: onBackPressed runs first, and then the result of the
     * default handling is returned.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
