/*
 * Handles the fund request option in a bottom sheet: dismisses the sheet, then starts the
 * FundRequest activity from the options context with isDmt under "isDMT".
 */
package app.wallet.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.FundRequest;

public final class FundRequestClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final WalletActionOptions options;

    public FundRequestClickListener(WalletActionOptions options, BottomSheetDialog dialog) {
        this.options = options;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Closing the sheet first keeps it from reappearing over the wallet screen when the fund
        // request screen finishes.
        dialog.dismiss();
        Intent fundRequest = new Intent(options.context, FundRequest.class);
        fundRequest.putExtra("isDMT", options.isDmt);
        options.context.startActivity(fundRequest);
    }
}
