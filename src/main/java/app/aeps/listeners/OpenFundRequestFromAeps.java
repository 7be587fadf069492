/*
 * Opens the fund request screen from a MoneyTransferAEPS host, passing the same "isDMT" extra set
 * to true as OpenFundRequest does.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.FundRequest;

/** Opens fund request from within AEPS screen. */
public final class OpenFundRequestFromAeps implements View.OnClickListener {

    /**
     * Activity used as the Context for the Intent.
     */
    public final MoneyTransferAEPS host;

    public OpenFundRequestFromAeps(MoneyTransferAEPS host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Without the extra, the screen would not receive the DMT flag.
        Intent intent = new Intent(host, FundRequest.class);
        intent.putExtra("isDMT", true);
        host.startActivity(intent);
    }
}
