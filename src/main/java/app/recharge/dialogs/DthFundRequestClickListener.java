package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.FundRequest;

/**
 * Dismisses dialog, then opens FundRequest over DTHActivity, which remains open underneath.
 */
public final class DthFundRequestClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final g_2 dialog;
    public DthFundRequestClickListener(DTHActivity activity, g_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // Runs first, so the dialog is not showing when the user returns.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, FundRequest.class));
    }
}
