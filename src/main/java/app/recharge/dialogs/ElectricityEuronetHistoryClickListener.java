package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.ElectricityEuronet;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/**
 * Opens a report screen for a recharge made from ElectricityEuronet. The status type picks the
 * target: the CODE_TWO or CODE_FIVE string leads to TransactionHistory, and anything else leads to
 * TransactionReport. The recharge id is sent under recharge_id in both cases.
 */
public final class ElectricityEuronetHistoryClickListener implements View.OnClickListener {
    public final ElectricityEuronet euronet;
    public final String type;
    public final String rechargeId;

    public ElectricityEuronetHistoryClickListener(ElectricityEuronet euronet, String type, String rechargeId) {
        this.euronet = euronet;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        ElectricityEuronet activity = euronet;
        String str = type;
        Intent intent;
        // type must not be null, since equals is called on it. Only the two listed codes avoid
        // TransactionReport.
        if (!str.equals(StatusCodes.CODE_TWO.toString()) && !str.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(activity, TransactionReport.class);
        } else {
            intent = new Intent(activity, TransactionHistory.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
