/*
 * Opens DMTTransactionHistory from a MoneyTransferAEPS activity; AEPS2DMTHistoryListener opens the
 * same screen from MoneyTransferAEPS2, and neither adds extras.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

public final class AEPSDMTHistoryListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AEPSDMTHistoryListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, DMTTransactionHistory.class));
    }
}
