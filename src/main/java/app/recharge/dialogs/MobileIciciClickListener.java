/*
 * Dismisses the dialog over MobileActivity and then starts AddMoneyICICI with a plain intent.
 * MobileActivity is left running underneath.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.AddMoneyICICI;

public final class MobileIciciClickListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final AlertDialog dialog;
    public MobileIciciClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoneyICICI.class));
    }
}
