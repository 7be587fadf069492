/*
 * Dismisses the dialog and then finishes the ElectricityEuronet activity that created it.
 */
package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.ElectricityEuronet;

public final class EuronetFinishClickListener implements View.OnClickListener {
    public final ElectricityEuronet euronet;
    public final AlertDialog dialog;
    public EuronetFinishClickListener(ElectricityEuronet euronet, AlertDialog dialog) {
        this.euronet = euronet;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // Dismissing first keeps the dialog from remaining attached to a finishing activity.
        dialog.dismiss();
        euronet.finish();
    }
}
