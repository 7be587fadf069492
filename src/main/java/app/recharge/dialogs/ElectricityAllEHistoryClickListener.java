package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.ElectricityAllERecharge;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/**
 * Chooses a report screen for a recharge made from ElectricityAllERecharge. Type strings equal to
 * StatusCodes.CODE_TWO or CODE_FIVE open TransactionHistory, and all others open
 * TransactionReport. Either way the recharge id travels under recharge_id. Nothing is dismissed
 * and the activity keeps running.
 */
public final class ElectricityAllEHistoryClickListener implements View.OnClickListener {
    public final ElectricityAllERecharge recharge;
    public final String type;
    public final String rechargeId;

    public ElectricityAllEHistoryClickListener(ElectricityAllERecharge recharge, String type, String rechargeId) {
        this.recharge = recharge;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        ElectricityAllERecharge activity = recharge;
        String str = type;
        Intent intent;
        // type must be non-null, because equals is called on it. A type matching CODE_TWO's string
        // makes the first test false and so picks TransactionHistory.
        if (!str.equals(StatusCodes.CODE_TWO.toString()) && !str.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(activity, TransactionReport.class);
        } else {
            intent = new Intent(activity, TransactionHistory.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
