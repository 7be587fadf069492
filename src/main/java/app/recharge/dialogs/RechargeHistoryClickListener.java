/*
 * Click handler that opens a history screen for one recharge from the Gas activity. The type
 * string picks the target: the toString forms of StatusCodes CODE_TWO and CODE_FIVE open
 * TransactionHistory, and any other value opens TransactionReport.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.Gas;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class RechargeHistoryClickListener implements View.OnClickListener {
    public final Gas activity;
    public final String type;
    public final String rechargeId;

    public RechargeHistoryClickListener(Gas activity, String type, String rechargeId) {
        this.activity = activity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override public void onClick(View v) {
        Intent intent = type.equals(StatusCodes.CODE_TWO.toString())
                || type.equals(StatusCodes.CODE_FIVE.toString())
                ? new Intent(activity, TransactionHistory.class)
                : new Intent(activity, TransactionReport.class);

        // Either target receives the recharge id under the same recharge_id key.
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
