/*
 * Opens the details of a past mobile recharge. It chooses the wallet transaction history for types
 * matching status code two or five, and the transaction report for any other type. The recharge id
 * is passed as recharge_id.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class MobileHistoryClick implements View.OnClickListener {
    public final MobileActivity activity;
    public final String type;
    public final String rechargeId;

    public MobileHistoryClick(MobileActivity activity, String type, String rechargeId) {
        this.activity = activity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View it) {
        var type = this.type;
        var transId = this.rechargeId;
        var activity = this.activity;
        Intent intent;
        // Any type that is neither code, including an unexpected value, falls through to the
        // report screen; a null type throws here, because equals is called on it.
        if (type.equals(StatusCodes.CODE_TWO.toString()) || type.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", transId);
        activity.startActivity(intent);
    }
}
