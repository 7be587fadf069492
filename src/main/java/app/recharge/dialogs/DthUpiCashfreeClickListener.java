/*
 * Dismisses the dialog over DTHActivity and opens AddMoneyCashfree with the boolean extra upi set
 * to true. DTHActivity keeps running beneath the new screen.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;

public final class DthUpiCashfreeClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;
    public DthUpiCashfreeClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // Only the key upi separates this intent from the credit-card and debit-card intents,
        // which target the same class.
        intent.putExtra("upi", true);
        activity.startActivity(intent);
    }
}
