/*
 * Dismisses the dialog and then finishes MobileActivity, so both close on one tap.
 */
package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;

public final class MobileFinishClickListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final AlertDialog dialog;
    public MobileFinishClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // The dialog goes first so it is not still attached when the activity finishes.
        dialog.dismiss();
        activity.finish();
    }
}
