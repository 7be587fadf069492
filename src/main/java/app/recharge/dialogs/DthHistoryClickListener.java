package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/**
 * Opens a report for one recharge from DTHActivity. The report screen depends on the status type
 * given at construction: the string forms of StatusCodes.CODE_TWO and CODE_FIVE open
 * TransactionHistory, and every other type opens TransactionReport. Both screens receive the
 * recharge id under the extra key recharge_id. No dialog is dismissed here.
 */
public final class DthHistoryClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final String type;
    public final String rechargeId;

    public DthHistoryClickListener(DTHActivity activity, String str, TextView textView, String type, String rechargeId) {
        this.activity = activity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        DTHActivity activity = this.activity;
        String str = type;
        Intent intent;
        // equals is called on type, so type must not be null. For example, a type equal to
        // CODE_FIVE's string fails the second test and takes the TransactionHistory branch.
        if (!str.equals(StatusCodes.CODE_TWO.toString()) && !str.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(activity, TransactionReport.class);
        } else {
            intent = new Intent(activity, TransactionHistory.class);
        }
        // The recharge id is attached in both branches, so either screen can look up the same
        // recharge.
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
