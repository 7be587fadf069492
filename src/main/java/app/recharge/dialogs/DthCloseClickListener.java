/*
 * Dismisses the dialog and then finishes DTHActivity, so a single tap closes both.
 */
package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;

public final class DthCloseClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;
    public DthCloseClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // The dialog is closed first so it is not still attached to the activity's window when
        // that activity finishes.
        dialog.dismiss();
        activity.finish();
    }
}
