/*
 * Opens the report for one utilities payment. A SUCCESS or ACCEPT status opens TransactionHistory,
 * and every other status opens TransactionReport. The recharge id is always passed in the
 * recharge_id extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class UtilitiesReportListener implements View.OnClickListener{

    public final UtilitiesPayments activity;
    public final String reportType;
    public final String rechargeId;

    public UtilitiesReportListener(UtilitiesPayments activity, String reportType, String rechargeId) {
        this.activity = activity;
        this.reportType = reportType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // equals is called on reportType, so it must be non-null. It is matched against the
        // toString of each status constant, and any other string opens TransactionReport.
        if (reportType.equals(StatusCodes.SUCCESS_STATUS.toString()) || reportType.equals(StatusCodes.ACCEPT_STATUS.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
