/*
 * Holds the screen, the dialog and the verified name from construction, and on click writes
 * straight into the screen's public beneficiaryName and txtIpBeneficiaryName fields.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;

import in.srplus.R;

/**
 * OK button of the verified-account dialog: puts the verified name into the beneficiary name,
 * then disables the field and greys its box so the name can't be edited afterwards.
 */
public final class AccountVerifyClickListener implements View.OnClickListener {
    public final NetlinkAddBeneficiary activity;
    public final AlertDialog dialog;
    public final String name;

    public AccountVerifyClickListener(NetlinkAddBeneficiary activity, AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        activity.beneficiaryName.setText(name);
        // Nothing here enables the field again, so the verified name stays fixed unless the screen
        // itself re-enables it.
        activity.beneficiaryName.setEnabled(false);
        activity.txtIpBeneficiaryName.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
