/*
 * Opens DMTCharges from a MoneyTransferAEPS2 activity, like AEPS2DMTChargesListener, but with a
 * boolean flag extra added.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTCharges;

public final class AEPS2DMTChargesSecondListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AEPS2DMTChargesSecondListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTCharges.class);
        // The key is a plain string, so renaming it here needs the same change wherever DMTCharges
        // reads the extra.
        intent.putExtra("isSecondDMT", true);
        activity.startActivity(intent);
    }
}
