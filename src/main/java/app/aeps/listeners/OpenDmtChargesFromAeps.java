/*
 * Opens the same DMT charges screen as OpenDmtCharges, started from a MoneyTransferAEPS host, with
 * no extras.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTCharges;

/** Opens DMT charges screen from within AEPS screen. */
public final class OpenDmtChargesFromAeps implements View.OnClickListener {

    /**
     * Activity used as the Context for the Intent.
     */
    public final MoneyTransferAEPS host;

    public OpenDmtChargesFromAeps(MoneyTransferAEPS host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.startActivity(new Intent(host, DMTCharges.class));
    }
}
