/*
 * Opens the same DMT wallet summary as OpenDmtWalletSummary, but started from a MoneyTransferAEPS
 * host, with no extras.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;

/** Opens DMT wallet summary from within AEPS screen. */
public final class OpenDmtWalletSummaryFromAeps implements View.OnClickListener {

    /**
     * Activity used as the Context for the Intent.
     */
    public final MoneyTransferAEPS host;

    public OpenDmtWalletSummaryFromAeps(MoneyTransferAEPS host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.startActivity(new Intent(host, DMTWalletSummary.class));
    }
}
