/*
 * Opens FundRequest from a MoneyTransferAEPS2 activity with isDMT set to true;
 * AEPSFundRequestListener opens the same screen without the flag, after closing a dialog.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.wallet.FundRequest;

public final class AEPS2FundRequestListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AEPS2FundRequestListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, FundRequest.class);
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
