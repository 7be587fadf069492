/*
 * Closes a dialog and then finishes the electricity screen, so one click closes both.
 */
package app.recharge.dialogs;

import android.view.View;

import com.fennotro.recharge.Electricity;

public final class ElectricityDialogDismiss implements View.OnClickListener{
    public final Electricity electricity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ElectricityDialogDismiss(Electricity electricity, androidx.appcompat.app.AlertDialog dialog) {
        this.electricity = electricity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed first, so its window does not outlive the activity that finish
        // is about to close.
        dialog.dismiss();
        electricity.finish();
    }
}
