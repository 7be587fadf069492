/*
 * Click handler for a MoneyTransferAEPSNew menu that closes its dialog and starts one of two
 * beneficiaries screens, chosen by a flag fixed at construction.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;

/**
 * Beneficiaries tile: closes the menu dialog, then opens the Teldevik or the default
 * beneficiaries screen.
 */
public final class AEPSNewBeneficiariesListener implements View.OnClickListener {
    /**
     * Boxed Boolean: onClick unboxes it, so a null value throws NullPointerException after the
     * dialog has already been dismissed. Callers must pass true or false.
     */
    public final Boolean teldevik;
    public final AlertDialog dialog;
    public final MoneyTransferAEPSNew activity;

    public AEPSNewBeneficiariesListener(MoneyTransferAEPSNew moneyTransferAEPSNew, AlertDialog alertDialog, Boolean teldevik) {
        this.activity = moneyTransferAEPSNew;
        this.dialog = alertDialog;
        this.teldevik = teldevik;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // True opens TeldevikAEPSBeneficiaries; false opens AEPSBeneficiaries.
        if (teldevik) {
            activity.startActivity(new Intent(activity, TeldevikAEPSBeneficiaries.class));
        } else {
            activity.startActivity(new Intent(activity, AEPSBeneficiaries.class));
        }
    }
}
