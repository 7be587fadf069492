/*
 * Opens the DMT wallet summary screen from a MoneyTransfer host on every tap, with no extras
 * attached to the Intent.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;

/** Opens DMT wallet summary screen for this money-transfer module. */
public final class OpenDmtWalletSummary implements View.OnClickListener {

    /**
     * Activity used as the Context for the Intent.
     */
    public final MoneyTransfer host;

    public OpenDmtWalletSummary(MoneyTransfer host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.startActivity(new Intent(host, DMTWalletSummary.class));
    }
}
