/*
 * Opens the report for one metro recharge. A SUCCESS or ACCEPT status opens TransactionHistory,
 * and every other status opens TransactionReport. The recharge id is always passed under
 * recharge_id.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class MetroReportListener implements View.OnClickListener{

    public final Metro activity;
    public final String reportType;
    public final String rechargeId;

    public MetroReportListener(Metro activity, String reportType, String rechargeId) {
        this.activity = activity;
        this.reportType = reportType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // equals is called on reportType, so reportType must be non-null. It is compared with the
        // toString of both status constants.
        if (reportType.equals(StatusCodes.SUCCESS_STATUS.toString()) || reportType.equals(StatusCodes.ACCEPT_STATUS.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
