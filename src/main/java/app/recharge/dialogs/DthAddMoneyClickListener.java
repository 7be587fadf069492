package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoney;

/**
 * Dismisses dialog, then opens AddMoney over DTHActivity, which stays open underneath.
 */
public final class DthAddMoneyClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final g_2 dialog;
    public DthAddMoneyClickListener(DTHActivity activity, g_2 dialog) {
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
