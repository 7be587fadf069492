/*
 * Settlement menu tile handler: closes the menu dialog, then opens SettlementTransfer with
 * SettlementType set to TypeCodes.TYPE_ONE. AEPS2SettlementMenuListener attaches it to the
 * recharge tile.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.TypeCodes;
import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

public final class AEPS2SettlementListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;
    public final AlertDialog dialog;

    public AEPS2SettlementListener(MoneyTransferAEPS2 activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before the activity starts, so the menu is already closed when the user comes
        // back.
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        // TYPE_ONE is the only difference from AEPS2SettlementAltListener, which sends TYPE_TWO.
        intent.putExtra("SettlementType", TypeCodes.TYPE_ONE);
        activity.startActivity(intent);
    }
}
