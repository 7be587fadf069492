/*
 * Closes the bottom sheet and starts the CollectPayRequest activity from the options context,
 * handing on the isDmt flag as the "isDMT" extra so the collect request screen sees the same mode.
 */
package app.wallet.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.wallet.CollectPayRequest;

public final class CollectPayClickListener implements View.OnClickListener {

    public final WalletActionOptions options;
    public final BottomSheetDialog dialog;

    public CollectPayClickListener(WalletActionOptions options, BottomSheetDialog dialog) {
        this.options = options;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        // The sheet goes first so it is not left open behind the request screen when the user
        // returns.
        dialog.dismiss();
        Intent intent = new Intent(options.context, CollectPayRequest.class);
        intent.putExtra("isDMT", options.isDmt);
        options.context.startActivity(intent);
    }
}
