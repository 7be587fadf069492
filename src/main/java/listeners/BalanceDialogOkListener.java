/*
 * Same behaviour for any Activity: on click the held dialog is dismissed before the held activity
 * is finished, so the dialog does not outlive its screen.
 */
package listeners;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * OK button of the balance enquiry result: closes the dialog and the screen.
 */
public final class BalanceDialogOkListener implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialog dialog;

    public BalanceDialogOkListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }
}
