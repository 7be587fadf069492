/*
 * Opens the same AEPS transaction history screen as OpenAepsTransactionHistory, but launched from
 * a MoneyTransferAEPS2 host, with no extras attached to the Intent.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;

/** Opens AEPS transaction history from AEPS2 main screen. */
public final class OpenAepsTransactionHistoryFromAeps2 implements View.OnClickListener {

    /**
     * Activity used as the Context for the Intent.
     */
    public final MoneyTransferAEPS2 host;

    public OpenAepsTransactionHistoryFromAeps2(MoneyTransferAEPS2 host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.startActivity(new Intent(host, AEPSTransactionHistory.class));
    }
}
