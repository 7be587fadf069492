/*
 * Opens a history screen for one recharge from the Water activity. It opens TransactionHistory
 * when the service type equals the text form of StatusCodes CODE_TWO or CODE_FIVE, and
 * TransactionReport otherwise. The recharge id is sent as the recharge_id extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.more_services.Water;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class WaterHistoryListener implements View.OnClickListener {
    public final Water water;
    public final String serviceType, rechargeId;

    public WaterHistoryListener(Water water, String serviceType, String rechargeId) {
        this.water = water;
        this.serviceType = serviceType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        Water water = this.water;
        // serviceType must be non-null because equals is called on it; the comparison is exact.
        if (serviceType.equals(StatusCodes.CODE_TWO.toString()) || serviceType.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(water, TransactionHistory.class);
        } else {
            intent = new Intent(water, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        water.startActivity(intent);
    }
}
