/*
 * Opens the fund request screen from a MoneyTransfer host, always setting the boolean extra
 * "isDMT" to true.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.wallet.FundRequest;

/** Opens fund request screen. */
public final class OpenFundRequest implements View.OnClickListener {

    /**
     * Activity used as the Context for the Intent.
     */
    public final MoneyTransfer host;

    public OpenFundRequest(MoneyTransfer host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // The same extra is set by OpenFundRequestFromAeps.
        Intent intent = new Intent(host, FundRequest.class);
        intent.putExtra("isDMT", true);
        host.startActivity(intent);
    }
}
