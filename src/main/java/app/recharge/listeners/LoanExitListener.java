/*
 * Closes the dialog and then finishes the Loan activity it was shown over.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Loan;

public final class LoanExitListener implements View.OnClickListener {

    public final Loan activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public LoanExitListener(Loan activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed before its host activity is finished.
        dialog.dismiss();
        activity.finish();
    }
}
