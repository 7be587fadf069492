/*
 * Opens DMTTransactionHistory from a MoneyTransferAEPS2 activity with no extras;
 * AEPSDMTHistoryListener opens the same screen from a MoneyTransferAEPS activity instead.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

public final class AEPS2DMTHistoryListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AEPS2DMTHistoryListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, DMTTransactionHistory.class));
    }
}
