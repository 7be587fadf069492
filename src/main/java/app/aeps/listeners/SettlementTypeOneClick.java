/*
 * Closes the settlement dialog and opens SettlementTransfer with the "SettlementType" extra set to
 * TypeCodes.TYPE_ONE. AepsMenuRouter attaches it to the dialog's recharge option.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.TypeCodes;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

/** Starts settlement transfer flow for {@link TypeCodes#TYPE_ONE}. */
public final class SettlementTypeOneClick implements View.OnClickListener {

    public final MoneyTransferAEPS3 host;
    public final AlertDialog dialog;

    public SettlementTypeOneClick(
            MoneyTransferAEPS3 host,
            AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before navigating so the dialog does not remain over the host after returning.
        dialog.dismiss();
        Intent intent = new Intent(host, SettlementTransfer.class);
        // SettlementTypeTwoClick differs only in this value.
        intent.putExtra("SettlementType", TypeCodes.TYPE_ONE);
        host.startActivity(intent);
    }
}
