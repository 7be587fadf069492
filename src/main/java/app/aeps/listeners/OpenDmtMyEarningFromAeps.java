/*
 * Opens the same DMT earnings screen as OpenDmtMyEarning, but started from a MoneyTransferAEPS
 * host, with no extras.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

/** Opens DMT my-earning screen from within AEPS screen. */
public final class OpenDmtMyEarningFromAeps implements View.OnClickListener {

    /**
     * Activity used as the Context for the Intent.
     */
    public final MoneyTransferAEPS host;

    public OpenDmtMyEarningFromAeps(MoneyTransferAEPS host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.startActivity(new Intent(host, DMTMyEarning.class));
    }
}
