/*
 * Opens the DMT transaction history screen from a MoneyTransfer host on every tap, with no extras
 * attached to the Intent.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

/** Opens DMT transaction history screen for this money-transfer module. */
public final class OpenDmtTransactionHistory implements View.OnClickListener {

    /**
     * Activity that launches the history screen.
     */
    public final MoneyTransfer host;

    public OpenDmtTransactionHistory(MoneyTransfer host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.startActivity(new Intent(host, DMTTransactionHistory.class));
    }
}
