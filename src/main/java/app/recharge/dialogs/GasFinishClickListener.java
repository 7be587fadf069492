/*
 * Dismisses the dialog and then finishes the Gas activity, leaving that screen.
 */
package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Gas;

public final class GasFinishClickListener implements View.OnClickListener {
    public final Gas gas;
    public final AlertDialog dialog;
    public GasFinishClickListener(Gas gas, AlertDialog dialog) {
        this.gas = gas;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // The dialog is closed before finish so it does not outlive the activity's window.
        dialog.dismiss();
        gas.finish();
    }
}
