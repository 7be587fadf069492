/*
 * Opens the DMT earnings screen from a MoneyTransfer host on every tap, with no extras attached to
 * the Intent.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

/** Opens DMT my-earning screen for this money-transfer module. */
public final class OpenDmtMyEarning implements View.OnClickListener {

    /**
     * Activity used as the Context for the Intent.
     */
    public final MoneyTransfer host;

    public OpenDmtMyEarning(MoneyTransfer host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.startActivity(new Intent(host, DMTMyEarning.class));
    }
}
