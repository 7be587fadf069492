/*
 * Dismisses the dialog over MobileActivity and then opens the AddMoney screen with a plain intent.
 * MobileActivity is not finished, so it stays underneath.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.AddMoney;

public final class MobileAddMoneyClickListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final AlertDialog dialog;
    public MobileAddMoneyClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoney.class));
    }
}
