/*
 * Routes MATM tiles for the newer host through IntentUtils.matchesString, with the same three
 * labels and targets as MatmMenuRouter. Branches are tried in order and the first match wins. A
 * label matching none of the resources leaves the tap with no effect.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.ServiceTile;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;

import in.srplus.R;

import util.IntentUtils;

/** Routes MATM services tile to the corresponding screen. */
public final class MatmNewMenuRouter implements View.OnClickListener {

    public final MoneyTransferAEPSNew host;
    public final ServiceTile entry;

    public MatmNewMenuRouter(MoneyTransferAEPSNew host, ServiceTile entry) {
        this.host = host;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // Each check passes the host as the Context so the string resource can be resolved on
        // every click.
        if (IntentUtils.matchesString(host, R.string.micro_atm, entry.label)) {
            host.startActivity(new Intent(host, MATMMenu.class));
        } else if (IntentUtils.matchesString(host, R.string.transaction_history, entry.label)) {
            host.startActivity(new Intent(host, MATMTransactionHistory.class));
        } else if (IntentUtils.matchesString(host, R.string.wallet_summary, entry.label)) {
            // Opens the AEPS wallet summary, the same screen the AEPS routers start.
            host.startActivity(new Intent(host, AEPSWalletSummary.class));
        }
    }
}
