/*
 * Closes the dialog and then finishes the Metro activity behind it.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Metro;

public final class MetroExitListener implements View.OnClickListener {

    public final Metro activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public MetroExitListener(Metro activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed first, so it is closed before its activity ends.
        dialog.dismiss();
        activity.finish();
    }
}
