/*
 * Closes the dialog passed in, then opens FundRequest with no extras.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.FundRequest;

public final class AEPSFundRequestListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public AEPSFundRequestListener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // AEPS2FundRequestListener opens the same screen without a dialog but with isDMT set to
        // true, so the two launches differ only in that extra.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, FundRequest.class));
    }
}
