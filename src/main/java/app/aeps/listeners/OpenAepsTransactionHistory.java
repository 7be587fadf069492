/*
 * Opens the AEPS transaction history screen on each tap, using the MoneyTransferAEPS host as the
 * launching Context, with no extras or checks.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;

/** Opens AEPS transaction history from the main screen. */
public final class OpenAepsTransactionHistory implements View.OnClickListener {

    /**
     * Activity that starts the history screen.
     */
    public final MoneyTransferAEPS host;

    public OpenAepsTransactionHistory(MoneyTransferAEPS host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.startActivity(new Intent(host, AEPSTransactionHistory.class));
    }
}
