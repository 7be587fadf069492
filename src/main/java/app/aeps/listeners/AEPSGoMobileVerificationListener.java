/*
 * Opens GPMobileVerification from a MoneyTransferAEPS activity with a bare Intent; unlike the
 * dialog-backed tiles, it has no dialog to dismiss.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;

public final class AEPSGoMobileVerificationListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AEPSGoMobileVerificationListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, GPMobileVerification.class));
    }
}
