/*
 * Closes the dialog passed in, then opens AddMoneyPG from a MoneyTransferAEPS activity, with no
 * Intent extras.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;

public final class AEPSAddMoneyPGListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public AEPSAddMoneyPGListener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before the new screen starts, so it is already closed when the
        // user comes back.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoneyPG.class));
    }
}
