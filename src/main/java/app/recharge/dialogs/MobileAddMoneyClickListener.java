package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.AddMoney;

/**
 * Dismisses dialog, then opens AddMoney on top of MobileActivity, which stays open underneath.
 */
public final class MobileAddMoneyClickListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final g_2 dialog;
    public MobileAddMoneyClickListener(MobileActivity activity, g_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // Runs first, so the dialog is gone when the user comes back.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoney.class));
    }
}
