/*
 * Closes the bottom sheet and opens the AddMoneyICICI activity with the options context,
 * forwarding isDmt under the "isDMT" key so the new screen gets the same flag as the other wallet
 * options.
 */
package app.wallet.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.AddMoneyICICI;

public final class AddMoneyICICIClickListener implements View.OnClickListener {
    public final WalletActionOptions options;
    public final BottomSheetDialog dialog;

    public AddMoneyICICIClickListener(WalletActionOptions options, BottomSheetDialog dialog) {
        this.options = options;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // Only the target class differs from the other add-money listeners; the dismiss, extra and
        // start steps are the same.
        Intent iciciWallet = new Intent(options.context, AddMoneyICICI.class);
        iciciWallet.putExtra("isDMT", options.isDmt);
        options.context.startActivity(iciciWallet);
    }
}
