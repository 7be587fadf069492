/*
 * Closes the menu dialog it was given, then shows a toast with the coming_soon string instead of
 * opening a screen; AEPS2SettlementMenuListener attaches it to the bank tile.
 */
package app.aeps.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.AppUtils;
import com.fennotro.money_transfer.MoneyTransferAEPS2;

import in.srplus.R;

public final class AEPS2ComingSoonListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;
    public final AlertDialog dialog;

    public AEPS2ComingSoonListener(MoneyTransferAEPS2 activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing first means the menu is gone before the toast appears, so the user is left on
        // the activity.
        dialog.dismiss();
        AppUtils.showToast(activity, activity.getResources().getString(R.string.coming_soon));
    }
}
