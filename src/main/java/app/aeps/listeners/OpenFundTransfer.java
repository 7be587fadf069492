/*
 * Opens the fund transfer screen for the DMT wallet and copies two host flags into extras on each
 * tap, so the screen sees their current values.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.other_services.FundTransfer;

/** Opens fund transfer for the DMT wallet. */
public final class OpenFundTransfer implements View.OnClickListener {

    public final MoneyTransfer host;

    public OpenFundTransfer(MoneyTransfer host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host, FundTransfer.class);
        // chargesEnabled is sent as "is_credit" and fundTransferEnabled as "is_debit"; the extra
        // names differ from the field names.
        intent.putExtra("is_credit", host.chargesEnabled);
        intent.putExtra("is_debit", host.fundTransferEnabled);
        intent.putExtra("is_dmt_wallet", true);
        host.startActivity(intent);
    }
}
