/*
 * Closes the bottom sheet and opens the DepositHistory activity from the options context. Unlike
 * the sibling listeners, it puts no "isDMT" extra on the Intent, so the history screen gets no
 * flag from here.
 */
package app.wallet.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.DepositHistory;

public final class DepositHistoryClickListener implements View.OnClickListener {
    public final WalletActionOptions options;
    public final BottomSheetDialog dialog;

    public DepositHistoryClickListener(WalletActionOptions options, BottomSheetDialog dialog) {
        this.options = options;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent depositHistory = new Intent(options.context, DepositHistory.class);
        // Only options.context is read; isDmt is ignored by this listener.
        options.context.startActivity(depositHistory);
    }
}
