/*
 * Click handler on a DTHActivity dialog. It closes the dialog and opens AddMoneyCashfree with the
 * boolean extra netbanking set to true.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;

public final class NetBankingClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public NetBankingClickListener(DTHActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // WalletPaymentClickListener opens the same screen with wallet instead, so this extra is
        // what tells the two apart.
        intent.putExtra("netbanking", true);
        activity.startActivity(intent);
    }
}
