/*
 * Opens a report for one recharge. A status equal to SUCCESS or ACCEPT opens TransactionHistory,
 * and any other status opens TransactionReport. In both cases the recharge id is passed in the
 * recharge_id extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class LoanReportListener implements View.OnClickListener{

    public final Loan activity;
    public final String reportType;
    public final String rechargeId;

    public LoanReportListener(Loan activity, String reportType, String rechargeId) {
        this.activity = activity;
        this.reportType = reportType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // reportType must not be null, because equals is called on it. It is matched against the
        // toString of each status constant, and any other string goes to TransactionReport.
        if (reportType.equals(StatusCodes.SUCCESS_STATUS.toString()) || reportType.equals(StatusCodes.ACCEPT_STATUS.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
