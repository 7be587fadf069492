/*
 * Opens the detail screen for one recharge record. It picks TransactionHistory or
 * TransactionReport from the record's type and passes the record id as the recharge_id extra.
 */
package app.click.services;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.StatusCodes;
import com.fennotro.reports.TransactionReport;
import android.app.Activity;
import com.fennotro.wallet.TransactionHistory;

public final class TransactionHistoryClickListener implements View.OnClickListener {
    public final Activity service;
    public final String rechargeType;
    public final String rechargeId;

    public TransactionHistoryClickListener(Activity service, String rechargeType, String rechargeId) {
        this.service = service;
        this.rechargeType = rechargeType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        // Only a type whose text equals StatusCodes.CODE_TWO or CODE_FIVE opens
        // TransactionHistory. Every other type, including an unexpected one, opens
        // TransactionReport.
        if (rechargeType.equals(StatusCodes.CODE_TWO.toString()) || rechargeType.equals(StatusCodes.CODE_FIVE.toString())) {
            intent = new Intent(service, TransactionHistory.class);
        } else {
            intent = new Intent(service, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        service.startActivity(intent);
    }
}
