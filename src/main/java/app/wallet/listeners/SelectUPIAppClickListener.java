/*
 * Handles the UPI option of a bottom sheet by closing the sheet and starting the SelectUPIApp
 * activity from the options context, with the isDmt flag carried as the "isDMT" extra.
 */
package app.wallet.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.SelectUPIApp;

public final class SelectUPIAppClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final WalletActionOptions options;

    public SelectUPIAppClickListener(WalletActionOptions options, BottomSheetDialog dialog) {
        this.options = options;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The sheet is closed before the app picker opens, so it is not still visible when the
        // user returns.
        dialog.dismiss();
        Intent upiWalletActivity = new Intent(options.context, SelectUPIApp.class);
        upiWalletActivity.putExtra("isDMT", options.isDmt);
        options.context.startActivity(upiWalletActivity);
    }
}
