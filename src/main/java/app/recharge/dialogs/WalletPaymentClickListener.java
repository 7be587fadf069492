/*
 * Click handler on a DTHActivity dialog. It closes the dialog and opens AddMoneyCashfree with the
 * boolean extra wallet set to true.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;

public final class WalletPaymentClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public WalletPaymentClickListener(DTHActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // NetBankingClickListener opens the same screen with netbanking instead, so this extra
        // separates the two flows.
        intent.putExtra("wallet", true);
        activity.startActivity(intent);
    }
}
