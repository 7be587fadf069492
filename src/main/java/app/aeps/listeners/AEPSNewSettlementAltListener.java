/*
 * Closes the dialog passed in, then opens SettlementTransfer from a MoneyTransferAEPSNew activity
 * with SettlementType set to TypeCodes.TYPE_TWO.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.TypeCodes;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

public final class AEPSNewSettlementAltListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final AlertDialog dialog;

    public AEPSNewSettlementAltListener(MoneyTransferAEPSNew activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before the activity starts, so the dialog is closed when the user returns.
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        // TYPE_TWO is the only difference from AEPSNewSettlementListener, which sends TYPE_ONE.
        intent.putExtra("SettlementType", TypeCodes.TYPE_TWO);
        activity.startActivity(intent);
    }
}
