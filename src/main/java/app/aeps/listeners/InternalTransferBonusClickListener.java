/*
 * Closes the given dialog and opens InternalPaymentTransfer set up to move funds from the AEPS
 * wallet to the main wallet. The two wallet extras are the only data passed.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.WalletType;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;

public final class InternalTransferBonusClickListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public InternalTransferBonusClickListener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before the new screen starts, so it is no longer showing over
        // MoneyTransferAEPS when the user comes back.
        dialog.dismiss();
        Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        intent.putExtra("from_wallet", WalletType.AEPS_WALLET);
        intent.putExtra("to_wallet", WalletType.MAIN_WALLET);
        activity.startActivity(intent);
    }
}
