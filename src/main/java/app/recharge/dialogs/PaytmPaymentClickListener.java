/*
 * Click handler for a button on a DTHActivity dialog. It closes the dialog and then opens the
 * AddMoneyPaytm screen from that activity.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.recharge.DTHActivity;

public final class PaytmPaymentClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public PaytmPaymentClickListener(DTHActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before starting the screen, so it does not remain open behind
        // it.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoneyPaytm.class));
    }
}
