/*
 * Closes the dialog and then finishes the Broadband activity when the bound view is clicked.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Broadband;

public final class BroadbandCloseListener implements View.OnClickListener {
    public final Broadband broadband;
    public final AlertDialog dialog;

    public BroadbandCloseListener(Broadband broadband, AlertDialog dialog) {
        this.broadband = broadband;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing first closes the dialog while its activity is still alive.
        this.dialog.dismiss();
        this.broadband.finish();
    }
}
