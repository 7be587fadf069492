/*
 * Cancel handler for a Landline dialog. It closes the dialog and then finishes the Landline
 * activity, leaving that screen.
 */
package app.recharge.dialogs;

import android.view.View;

import com.fennotro.recharge.Landline;

public final class LandlineCancelClickListener implements View.OnClickListener {
    public final Landline activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public LandlineCancelClickListener(Landline activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        // The dialog is dismissed first, so it does not outlive the activity that finish() closes.
        dialog.dismiss();
        activity.finish();
    }
}
