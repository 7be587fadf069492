/*
 * Click handler built with the screen, the dialog to close and the verified name. It first
 * dismisses the dialog, then fills txtBeneficiaryName and locks it.
 */
package callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;

import in.srplus.R;

/**
 * OK button of the verified bank account dialog: puts the verified name into txtBeneficiaryName, then disables
 * the field and greys its box so the name can't be edited afterwards.
 */
public final class BankVerifiedClickListener implements View.OnClickListener {
    public final INSTPayAddBeneficiary activity;
    public final AlertDialog dialog;
    public final String name;

    public BankVerifiedClickListener(INSTPayAddBeneficiary activity, AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing first means the dialog is already closed if any of the later view updates
        // throws.
        dialog.dismiss();
        activity.txtBeneficiaryName.setText(name);
        activity.txtBeneficiaryName.setEnabled(false);
        activity.txtILBeneficiaryName.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
