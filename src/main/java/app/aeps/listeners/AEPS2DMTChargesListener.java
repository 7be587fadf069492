/*
 * Opens DMTCharges from a MoneyTransferAEPS2 activity with no Intent extras;
 * AEPS2DMTChargesSecondListener opens the same screen and differs only by adding isSecondDMT.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTCharges;

public final class AEPS2DMTChargesListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AEPS2DMTChargesListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, DMTCharges.class));
    }
}
