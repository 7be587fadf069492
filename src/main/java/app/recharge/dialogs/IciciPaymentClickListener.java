/*
 * Click handler for a button on a DTHActivity dialog. It closes the dialog and then starts the
 * AddMoneyICICI screen with the activity as context.
 */
package app.recharge.dialogs;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoneyICICI;

public final class IciciPaymentClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public IciciPaymentClickListener(DTHActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        // The dialog is dismissed before starting the screen, so it does not stay open behind the
        // new one.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoneyICICI.class));
    }
}
