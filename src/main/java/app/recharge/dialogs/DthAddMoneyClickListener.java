/*
 * Handles a dialog button shown over DTHActivity. It dismisses the dialog and then opens the
 * AddMoney screen from that activity. DTHActivity is not finished, so it stays underneath the new
 * screen.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoney;

public final class DthAddMoneyClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;
    public DthAddMoneyClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the new screen starts, so it is not still showing when
        // the user comes back.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoney.class));
    }
}
