/*
 * Handles a tap on one option of a bottom sheet by closing the sheet and then opening the AddMoney
 * activity from the shared options context, carrying the isDmt flag as the "isDMT" extra.
 */
package app.wallet.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.AddMoney;

public final class AddMoneyClickListener implements View.OnClickListener {
    public final WalletActionOptions options;
    public final BottomSheetDialog dialog;

    public AddMoneyClickListener(WalletActionOptions options, BottomSheetDialog dialog) {
        this.options = options;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        // Dismissing before starting the activity keeps the sheet from still showing when the user
        // comes back to this screen.
        dialog.dismiss();
        Intent addMoney = new Intent(options.context, AddMoney.class);
        addMoney.putExtra("isDMT", options.isDmt);
        options.context.startActivity(addMoney);
    }
}
