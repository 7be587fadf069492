/*
 * Opens the dispute summary from a MoneyTransferAEPS host, attaching the same "isDMT" extra set to
 * true as OpenDisputeSummary does.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.other_services.DisputeSummary;

/** Opens dispute summary from within AEPS screen. */
public final class OpenDisputeSummaryFromAeps implements View.OnClickListener {

    /**
     * Activity used as the Context for the Intent.
     */
    public final MoneyTransferAEPS host;

    public OpenDisputeSummaryFromAeps(MoneyTransferAEPS host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host, DisputeSummary.class);
        intent.putExtra("isDMT", true);
        host.startActivity(intent);
    }
}
