/*
 * Click handler for a MoneyTransferAEPS2 screen that starts DMTMyEarning with a bare Intent; it
 * holds only the activity reference set in the constructor.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

public final class AEPS2DMTEarningListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AEPS2DMTEarningListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, DMTMyEarning.class));
    }
}
