/*
 * Routes MATM service tiles by comparing the tile label with three localized string resources in
 * order, starting the screen for the first match. Wallet summary opens the AEPS wallet summary
 * screen, which the AEPS routers also use. Any other label does nothing.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.ServiceTile;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;

import in.srplus.R;

/** Routes MATM service-type tiles to their corresponding screen. */
public final class MatmMenuRouter implements View.OnClickListener {

    public final MoneyTransferAEPS3 host;
    public final ServiceTile entry;

    public MatmMenuRouter(MoneyTransferAEPS3 host, ServiceTile entry) {
        this.host = host;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // Labels are compared with exact equals against text read from the current resources; the
        // label must be non-null.
        if (entry.label.equals(host.getResources().getString(R.string.micro_atm))) {
            host.startActivity(new Intent(host, MATMMenu.class));
        } else if (entry.label.equals(host.getResources().getString(R.string.transaction_history))) {
            host.startActivity(new Intent(host, MATMTransactionHistory.class));
        } else if (entry.label.equals(host.getResources().getString(R.string.wallet_summary))) {
            // Shares AEPSWalletSummary with AepsMenuRouter rather than opening a separate MATM
            // summary.
            host.startActivity(new Intent(host, AEPSWalletSummary.class));
        }
    }
}
