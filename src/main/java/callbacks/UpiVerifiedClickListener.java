/*
 * Click handler for the UPI verification dialog, built with the screen, the dialog and the
 * verified name. onClick closes the dialog, writes the name into txtUPIAccountName and disables
 * that field. It then sets light_gray as the box background of txtILUPIResigedMobile.
 */
package callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;

import in.srplus.R;

/**
 * OK button of the verified UPI account dialog: puts the verified name into txtUPIAccountName, then disables
 * the field and greys its box so the name can't be edited afterwards.
 */
public final class UpiVerifiedClickListener implements View.OnClickListener {
    public final INSTPayAddBeneficiary activity;
    public final AlertDialog dialog;
    public final String name;

    public UpiVerifiedClickListener(INSTPayAddBeneficiary activity, AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        activity.txtUPIAccountName.setText(name);
        activity.txtUPIAccountName.setEnabled(false);
        activity.txtILUPIResigedMobile.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
