/*
 * Opens a history screen for one recharge from the Fastag activity. It opens TransactionHistory
 * when the service type equals the text form of StatusCodes CODE_TWO or CODE_FIVE, and
 * TransactionReport otherwise. The recharge id is passed as the recharge_id extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class FastagHistoryListener implements View.OnClickListener {
    public final Fastag fastag;
    public final String serviceType, rechargeId;

    public FastagHistoryListener(Fastag fastag, String serviceType, String rechargeId) {
        this.fastag = fastag;
        this.serviceType = serviceType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        Fastag fastag = this.fastag;
        // serviceType must be non-null because equals is called on it; the comparison is exact and
        // case-sensitive.
        if (serviceType.equals(StatusCodes.CODE_TWO.toString()) || serviceType.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(fastag, TransactionHistory.class);
        } else {
            intent = new Intent(fastag, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        fastag.startActivity(intent);
    }
}
