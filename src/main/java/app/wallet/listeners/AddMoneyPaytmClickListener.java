/*
 * Reacts to a tap on a bottom sheet option by dismissing the sheet and launching the add-money
 * activity imported from the paytm package, with the options' isDmt value under "isDMT".
 */
package app.wallet.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;

public final class AddMoneyPaytmClickListener implements View.OnClickListener {
    public final WalletActionOptions options;
    public final BottomSheetDialog dialog;

    public AddMoneyPaytmClickListener(WalletActionOptions options, BottomSheetDialog dialog) {
        this.options = options;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent paytmlWallet = new Intent(options.context, AddMoneyPaytm.class);
        // The key is spelled "isDMT", not "isDmt", and the receiving screen must read that exact
        // string or it will not find the flag.
        paytmlWallet.putExtra("isDMT", options.isDmt);
        options.context.startActivity(paytmlWallet);
    }
}
