/*
 * Opens the report for one Play Store recharge. A SUCCESS or ACCEPT status opens
 * TransactionHistory, and any other status opens TransactionReport. The recharge id is always sent
 * as recharge_id.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class StoreReportListener implements View.OnClickListener{

    public final GooglePlayStore activity;
    public final String reportType;
    public final String rechargeId;

    public StoreReportListener(GooglePlayStore activity, String reportType, String rechargeId) {
        this.activity = activity;
        this.reportType = reportType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // reportType must not be null, since equals is called on it. A string matching neither
        // constant's toString falls through to TransactionReport.
        if (reportType.equals(StatusCodes.SUCCESS_STATUS.toString()) || reportType.equals(StatusCodes.ACCEPT_STATUS.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
