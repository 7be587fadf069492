/*
 * Opens the details of one recharge from the mobile recharge screen. When the type string equals
 * the string form of StatusCodes.CODE_TWO or CODE_FIVE, it opens TransactionHistory; any other
 * type opens TransactionReport. Either way, the recharge id is passed under "recharge_id".
 */
package app.evvania.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.evvania.AdisMobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class MobileTransactionOpenListener implements View.OnClickListener {
    public final AdisMobileActivity activity;
    public final String type;
    public final String rechargeId;

    public MobileTransactionOpenListener(AdisMobileActivity activity, String type, String rechargeId) {
        this.activity = activity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // type must be non-null here; any other value, including an empty string, falls through to
        // the report screen.
        if (type.equals(StatusCodes.CODE_TWO.toString()) || type.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
