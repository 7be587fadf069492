/*
 * Routes taps on the newer AEPS service tiles, with each branch asking IntentUtils.matchesString
 * to compare a string resource with the tile label, and the first match wins. Most branches start
 * an activity, while the two settlement labels call MoneyTransferAEPSNew.showSettlementMenu and
 * differ only in the Boolean they pass.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.ServiceTile;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSLogin;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;

import in.srplus.R;

import util.IntentUtils;

/** Routes AEPS New Menu service-type tiles to their corresponding screen or dialog. */
public final class AepsNewMenuRouter implements View.OnClickListener {

    public final MoneyTransferAEPSNew host;
    public final ServiceTile entry;

    public AepsNewMenuRouter(MoneyTransferAEPSNew host, ServiceTile entry) {
        this.host = host;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // The first tile checks the host's aepsLoginOk flag: true opens the AEPS menu directly,
        // false opens the login screen first.
        if (IntentUtils.matchesString(host, R.string.aeps_1, entry.label)) {
            host.startActivity(
                    host.aepsLoginOk
                            ? new Intent(host, AEPSMenu.class)
                            : new Intent(host, AEPSLogin.class));
        } else if (IntentUtils.matchesString(host, R.string.settlement_1, entry.label)) {
            // Settlement 1 passes FALSE and settlement 2 passes TRUE to the same helper, so the
            // two tiles share one menu and differ only in that flag.
            MoneyTransferAEPSNew.showSettlementMenu(host, Boolean.FALSE);
        } else if (IntentUtils.matchesString(host, R.string.aeps_2, entry.label)) {
            host.startActivity(new Intent(host, TeldevikAEPSMenu.class));
        } else if (IntentUtils.matchesString(host, R.string.transaction_history, entry.label)) {
            host.startActivity(new Intent(host, AEPSTransactionHistory.class));
        } else if (IntentUtils.matchesString(host, R.string.wallet_summary, entry.label)) {
            host.startActivity(new Intent(host, AEPSWalletSummary.class));
        } else if (IntentUtils.matchesString(host, R.string.settlement_2, entry.label)) {
            MoneyTransferAEPSNew.showSettlementMenu(host, Boolean.TRUE);
        }
    }
}
