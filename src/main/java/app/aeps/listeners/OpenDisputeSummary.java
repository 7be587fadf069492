/*
 * Opens the dispute summary from a MoneyTransfer host and always sets the boolean extra "isDMT" to
 * true, so the started screen receives that flag.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.other_services.DisputeSummary;

/** Opens dispute summary for this money-transfer module. */
public final class OpenDisputeSummary implements View.OnClickListener {

    /**
     * Activity used as the Context for the Intent.
     */
    public final MoneyTransfer host;

    public OpenDisputeSummary(MoneyTransfer host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host, DisputeSummary.class);
        intent.putExtra("isDMT", true);
        host.startActivity(intent);
    }
}
