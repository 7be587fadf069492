/*
 * Opens the mobile verification screen from the dmt package's subpackage for a MoneyTransferAEPS2
 * activity; the Intent carries no extras and no dialog is closed.
 */
package app.aeps.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;

public final class AEPS2MobileVerificationListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public AEPS2MobileVerificationListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, EkoMobileVerification.class));
    }
}
