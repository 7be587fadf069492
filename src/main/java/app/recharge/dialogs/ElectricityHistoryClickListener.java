package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.recharge.Electricity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/**
 * Opens a report screen from the Electricity activity for one recharge. A type equal to
 * StatusCodes.CODE_TWO or CODE_FIVE as a string opens TransactionHistory, and any other type opens
 * TransactionReport. The id is passed as the recharge_id extra.
 */
public final class ElectricityHistoryClickListener implements View.OnClickListener {
    public final Electricity electricity;
    public final String type;
    public final String rechargeId;

    public ElectricityHistoryClickListener(Electricity electricity, String type, String rechargeId) {
        this.electricity = electricity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        Electricity activity = electricity;
        String str = type;
        Intent intent;
        // A null type would throw here, because equals is called on it.
        if (!str.equals(StatusCodes.CODE_TWO.toString()) && !str.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(activity, TransactionReport.class);
        } else {
            intent = new Intent(activity, TransactionHistory.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
