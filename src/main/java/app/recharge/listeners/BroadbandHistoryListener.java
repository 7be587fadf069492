/*
 * Opens a history screen for one recharge from the Broadband activity. It opens TransactionHistory
 * when the service type equals the text form of StatusCodes CODE_TWO or CODE_FIVE, and
 * TransactionReport for any other value. The recharge id goes along as the recharge_id extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class BroadbandHistoryListener implements View.OnClickListener {
    public final Broadband broadband;
    public final String serviceType, rechargeId;

    public BroadbandHistoryListener(Broadband broadband, String serviceType, String rechargeId) {
        this.broadband = broadband;
        this.serviceType = serviceType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        Broadband broadband = this.broadband;
        // serviceType must be non-null because equals is called on it; matching is exact and
        // case-sensitive.
        if (serviceType.equals(StatusCodes.CODE_TWO.toString()) || serviceType.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(broadband, TransactionHistory.class);
        } else {
            intent = new Intent(broadband, TransactionReport.class);
        }

        intent.putExtra("recharge_id", rechargeId);
        broadband.startActivity(intent);
    }
}
