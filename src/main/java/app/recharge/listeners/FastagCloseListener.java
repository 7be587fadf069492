/*
 * Dismisses the dialog and then finishes the Fastag activity when the bound view is clicked.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Fastag;

public final class FastagCloseListener implements View.OnClickListener {
    public final Fastag fastag;
    public final AlertDialog dialog;

    public FastagCloseListener(Fastag fastag, AlertDialog dialog) {
        this.fastag = fastag;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing first closes the dialog while its activity is still alive.
        this.dialog.dismiss();
        this.fastag.finish();
    }
}
