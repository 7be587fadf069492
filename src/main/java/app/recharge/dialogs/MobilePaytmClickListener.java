/*
 * Dismisses the dialog over MobileActivity and then opens the AddMoneyPaytm screen. No extras are
 * added to the intent, and MobileActivity is not finished.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.recharge.MobileActivity;

public final class MobilePaytmClickListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final AlertDialog dialog;
    public MobilePaytmClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoneyPaytm.class));
    }
}
