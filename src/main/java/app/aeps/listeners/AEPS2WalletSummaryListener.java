/*
 * Opens AEPSWalletSummary from a MoneyTransferAEPS2 activity with a bare Intent;
 * AEPSWalletSummaryListener opens the same screen from a MoneyTransferAEPS activity.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;

public final class AEPS2WalletSummaryListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AEPS2WalletSummaryListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, AEPSWalletSummary.class));
    }
}
