/*
 * Opens the FundTransfer screen from MoneyTransferAEPS2 and always marks the transfer as a
 * DMT-wallet one.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.other_services.FundTransfer;

public final class FundTransferClickListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public FundTransferClickListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, FundTransfer.class);
        // fundTransferEnabled becomes is_credit and chargesEnabled becomes is_debit, both read at
        // click time, so later changes to the flags are seen.
        intent.putExtra("is_credit", activity.fundTransferEnabled);
        intent.putExtra("is_debit", activity.chargesEnabled);
        intent.putExtra("is_dmt_wallet", true);
        activity.startActivity(intent);
    }
}
