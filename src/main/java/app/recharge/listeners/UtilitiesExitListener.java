/*
 * Closes the dialog and then finishes the UtilitiesPayments activity that showed it.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.UtilitiesPayments;

public final class UtilitiesExitListener implements View.OnClickListener {

    public final UtilitiesPayments activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public UtilitiesExitListener(UtilitiesPayments activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed first, so it is closed before its host activity ends.
        dialog.dismiss();
        activity.finish();
    }
}
