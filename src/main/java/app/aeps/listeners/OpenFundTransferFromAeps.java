package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.other_services.FundTransfer;

/** Opens fund transfer for the DMT wallet from within AEPS screen. */
public final class OpenFundTransferFromAeps implements View.OnClickListener {

    public final MoneyTransferAEPS host;

    public OpenFundTransferFromAeps(MoneyTransferAEPS host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host, FundTransfer.class);
        // The flags are the ones onSettingsChanged stores, as in OpenFundTransfer.
        intent.putExtra("is_credit", host.dmtTransferAllowed);
        intent.putExtra("is_debit", host.fundTransferAllowed);
        intent.putExtra("is_dmt_wallet", true);
        host.startActivity(intent);
    }
}
