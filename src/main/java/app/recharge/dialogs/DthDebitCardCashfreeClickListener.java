/*
 * Dismisses the dialog over DTHActivity and opens AddMoneyCashfree with the boolean extra
 * debit_card set to true. DTHActivity is kept running beneath the new screen.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;

public final class DthDebitCardCashfreeClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;
    public DthDebitCardCashfreeClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // The key debit_card is all that separates this intent from the credit-card and UPI
        // variants sent to the same AddMoneyCashfree class.
        intent.putExtra("debit_card", true);
        activity.startActivity(intent);
    }
}
