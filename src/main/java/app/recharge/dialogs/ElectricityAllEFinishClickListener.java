/*
 * Dismisses the dialog and then finishes the ElectricityAllERecharge activity it was created for.
 * One tap therefore closes both the dialog and that screen.
 */
package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.ElectricityAllERecharge;

public final class ElectricityAllEFinishClickListener implements View.OnClickListener {
    public final ElectricityAllERecharge recharge;
    public final AlertDialog dialog;
    public ElectricityAllEFinishClickListener(ElectricityAllERecharge recharge, AlertDialog dialog) {
        this.recharge = recharge;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // The dialog goes first so it is not left attached to a finishing activity.
        dialog.dismiss();
        recharge.finish();
    }
}
