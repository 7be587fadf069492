/*
 * Opens a history screen for one recharge from the GiftVouchers activity. It opens
 * TransactionHistory when the service type equals the text form of StatusCodes CODE_TWO or
 * CODE_FIVE, and TransactionReport for any other value. The recharge id is added as the
 * recharge_id extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class GiftVouchersHistoryListener implements View.OnClickListener {
    public final GiftVouchers vouchers;
    public final String serviceType, rechargeId;

    public GiftVouchersHistoryListener(GiftVouchers vouchers, String serviceType, String rechargeId) {
        this.vouchers = vouchers;
        this.serviceType = serviceType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        GiftVouchers vouchers = this.vouchers;
        // serviceType must be non-null because equals is called on it; matching is exact and
        // case-sensitive.
        if (serviceType.equals(StatusCodes.CODE_TWO.toString()) || serviceType.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(vouchers, TransactionHistory.class);
        } else {
            intent = new Intent(vouchers, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        vouchers.startActivity(intent);
    }
}
