/*
 * Closes the dialog passed in, then opens the AddMoney wallet screen from a MoneyTransferAEPS
 * activity, with no Intent extras.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.AddMoney;

public final class AEPSAddMoneyListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public AEPSAddMoneyListener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed first, so the dialog is not still showing when the user returns.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoney.class));
    }
}
