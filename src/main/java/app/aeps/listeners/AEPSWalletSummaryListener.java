/*
 * Opens AEPSWalletSummary from a MoneyTransferAEPS activity with a bare Intent;
 * AEPS2WalletSummaryListener opens the same screen from MoneyTransferAEPS2.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;

public final class AEPSWalletSummaryListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AEPSWalletSummaryListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, AEPSWalletSummary.class));
    }
}
