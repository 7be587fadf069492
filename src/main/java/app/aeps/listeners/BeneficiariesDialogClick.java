/*
 * Closes the settlement dialog, then opens one of two beneficiaries screens, chosen by a flag
 * fixed when the listener is built.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;

/** Closes the dialog and opens the AEPS or Teldevik AEPS beneficiaries screen. */
public final class BeneficiariesDialogClick implements View.OnClickListener {

    public final MoneyTransferAEPS3 host;
    public final AlertDialog dialog;
    /**
     * Boxed flag; it is unboxed in onClick, so a null value would throw there.
     */
    public final Boolean useTeldevik;

    public BeneficiariesDialogClick(
            MoneyTransferAEPS3 host,
            AlertDialog dialog,
            Boolean useTeldevik) {
        this.host = host;
        this.dialog = dialog;
        this.useTeldevik = useTeldevik;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog does not stay open on top of the activity when the user
        // returns to the host.
        dialog.dismiss();
        // For example, AepsMenuRouter passes false, so its bank option opens AEPSBeneficiaries.
        if (useTeldevik) {
            host.startActivity(new Intent(host, TeldevikAEPSBeneficiaries.class));
        } else {
            host.startActivity(new Intent(host, AEPSBeneficiaries.class));
        }
    }
}
