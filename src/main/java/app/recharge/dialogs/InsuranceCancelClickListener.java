/*
 * Cancel handler for an Insurance dialog. It closes the dialog and then finishes the Insurance
 * activity, leaving that screen.
 */
package app.recharge.dialogs;

import android.view.View;

import com.fennotro.recharge.Insurance;

public final class InsuranceCancelClickListener implements View.OnClickListener {
    public final Insurance activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public InsuranceCancelClickListener(Insurance activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        // The dialog is dismissed first, so it does not outlive the activity that finish() closes.
        dialog.dismiss();
        activity.finish();
    }
}
